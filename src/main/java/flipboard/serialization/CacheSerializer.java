/*
 * Implements the cache Serializer by turning values into JSON bytes with JsonMapper and back.
 * write and read are independent and keep no state. Both report I/O trouble only by logging, so
 * callers see a missing file or a null read rather than an exception.
 */
package flipboard.serialization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import flipboard.json.JsonMapper;
import flipboard.toolbox.cache.Serializer;
import flipboard.util.Log;

/**
 * Keeps cache values as JSON files. A value is written to a temporary file first and then moved
 * into place, so a reader never sees half a file.
 */
public final class CacheSerializer implements Serializer {
    @Override
    public void write(File file, Object object) {
        File parent = file.getParentFile();
        // Missing parent directories are created so a nested key can be written; if mkdirs fails,
        // the open below fails and is handled there.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The temporary file is a sibling of the target, e.g. foo.json becomes foo.json.tmp, so it
        // lands in the same directory as the file it replaces.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(JsonMapper.toJson(object).getBytes("UTF-8"));
            } finally {
                // close runs even when the write throws, and an IOException from close reaches the
                // same handler, which deletes the temporary file.
                out.close();
            }
        } catch (IOException e) {
            Log.mainLog.warn("can't write cache file %s: %E", file, e);
            tmp.delete();
            return;
        }
        // When the move fails, the temporary file is removed and the target is not touched.
        if (!tmp.renameTo(file)) {
            Log.mainLog.warn("can't move cache file into place: %s", file);
            tmp.delete();
        }
    }

    @Override
    public Object read(File file, Type type) {
        // A missing file reads as null, the same result as a failed parse.
        if (!file.exists()) {
            return null;
        }
        try {
            return JsonMapper.fromJson(new FileInputStream(file), type);
        } catch (IOException e) {
            Log.mainLog.warn("can't read cache file %s: %E", file, e);
            return null;
        }
    }
}
