/*
 * Deletes a file tree, children before their parent, and reports whether the top entry is gone.
 */
package flipboard.toolbox;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * Deletes the file, or the directory with all it holds.
     *
     * @return true when nothing is left
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles gives null for a plain file, so only directories recurse; a child that stays
        // makes the final delete fail.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
