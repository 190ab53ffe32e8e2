/*
 * Deletes, in the background, every entry whose name ends in .tmp directly inside the given
 * directories, recursing into .tmp directories such as renamed download folders so their contents
 * go too. Null directories and unreadable listings are skipped, and successful deletions are
 * counted.
 */
package flipboard.io;

import android.os.Process;

import java.io.File;

final class TempFileCleanupThread extends Thread {
    final File[] files;
    final DownloadCache owner;
    int deletedCount;

    TempFileCleanupThread(DownloadCache cache, String name, File[] cacheDirs) {
        super(name);
        this.owner = cache;
        this.files = cacheDirs;
    }

    @Override
    public final void run() {
        long start = System.currentTimeMillis();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        for (File dir : files) {
            if (dir != null) {
                // Only top-level names are tested for the suffix; files inside a matched directory
                // are deleted whatever their names.
                String[] files = dir.list();
                if (files != null) {
                    for (String file : files) {
                        if (file.endsWith(".tmp")) {
                            deleteRecursively(dir, file);
                        }
                    }
                }
            }
        }

        long finish = System.currentTimeMillis();
        Integer.valueOf(deletedCount);
        Long.valueOf(finish - start);
    }

    private void deleteRecursively(File base, String name) {
        File path = new File(base, name);

        // Children are deleted first because File.delete only removes empty directories.
        if (path.isDirectory()) {
            String[] files = path.list();
            if (files != null) {
                for (String file : files) {
                    deleteRecursively(path, file);
                }
            }
        }
        if (path.delete()) {
            deletedCount++;
        }
    }
}
