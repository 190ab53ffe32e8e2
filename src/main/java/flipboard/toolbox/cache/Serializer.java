/*
 * Converts values to file contents and back; the Type argument lets read rebuild generic types.
 */
package flipboard.toolbox.cache;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Writes values to files and reads them back as a given type.
 */
public interface Serializer {
    void write(File file, Object object);

    /**
     * @return the value, or null when the file is missing or unreadable
     */
    Object read(File file, Type type);
}
