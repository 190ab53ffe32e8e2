/*
 * Runs once in the background after a DownloadCache is built; it opens the cache database and
 * rebuilds the in-memory index of cached files, least recently touched first. If the table is
 * empty, the first row's file is missing, or reading fails, the cache is reset: every row is
 * deleted, the download directory is renamed to a .tmp name and recreated, and a marker row and
 * empty marker file are written so the next start finds an intact first row. Afterwards it starts
 * the temp-file sweep and registers a memory listener that trims the cache. While the device is
 * offline, downloads stay paused as the constructor left them.
 */
package flipboard.io;

import android.database.Cursor;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.StringUtil;
import flipboard.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

final class CacheLoaderThread extends Thread {
    final DownloadCache owner;

    CacheLoaderThread(DownloadCache cache) {
        this.owner = cache;
    }

    @Override
    public final void run() {
        // Open DB
        owner.database = new CacheDatabaseHelper(this, owner.context, "downloads-v1.db").getWritableDatabase();

        // Scan existing content in database; the first row only serves to check that the cache directory is intact
        boolean repair = false;
        // Ordering by touched puts the marker row (touched 0) first and then the least recently
        // used entries, so the access-ordered cacheEntries map receives them oldest first.
        Cursor scan = owner.database.rawQuery("SELECT url,downloaded,expires,contentLength,contentType,charset,location,width,height FROM download ORDER BY touched", null);
        try {
            if (scan.moveToNext()) {
                try {
                    // Column 6 is location, the file name inside the download directory; a missing
                    // file means the directory no longer matches the database.
                    File firstItem = new File(owner.downloadDir, scan.getString(6));
                    if (firstItem.exists()) {
                        synchronized (owner.cacheEntries) {
                            // Iteration continues after the first row, so the marker row itself is
                            // never added to the index.
                            while (scan.moveToNext()) {
                                String url = scan.getString(0);
                                long downloaded = scan.getLong(1);
                                long expires = scan.getLong(2);
                                long contentLength = scan.getLong(3);
                                String contentType = scan.getString(4);
                                String charset = scan.getString(5);
                                String location = scan.getString(6);
                                int width = scan.getInt(7);
                                int height = scan.getInt(8);

                                File file = new File(owner.downloadDir, location);
                                // totalSize and entryCount are built from each row's stored
                                // contentLength, without checking the file on disk.
                                owner.totalSize += contentLength;
                                owner.entryCount++;

                                FileImageSource entry = new FileImageSource(owner, url, contentLength, contentType, charset, width, height, file);
                                owner.cacheEntries.put(url, entry);
                            }
                        }
                    } else {
                        repair = true;
                    }
                } catch (Exception ex) {
                    // Any failure while reading rows, such as a null location in the first row,
                    // also forces a full repair.
                    repair = true;
                }
            } else {
                repair = true;
            }
        } finally {
            scan.close();
        }

        // Repair cache if needed
        if (repair) {
            // Determine new cache directory
            Log.mainLog.warn("new cache directory: %s", owner.downloadDir);

            // Delete all rows in the cache database
            int rows = owner.database.delete(CacheDatabaseHelper.TABLE_NAME, "", new String[]{});

            // Move directory out of the way and create new one
            owner.downloadDir.renameTo(new File(owner.baseDir, System.currentTimeMillis() + ".tmp"));
            // Every row has already been deleted, because an empty where clause deletes the whole
            // table. Renaming the old directory to a timestamped .tmp name lets the temp-file
            // sweep remove it when it lies in a swept storage directory, and a fresh empty
            // directory takes its place.
            owner.downloadDir.mkdir();

            // Create an empty marker file and database row
            String uuid = UUID.randomUUID().toString();
            // The marker file is named by hashing a random UUID, the same way downloads name their
            // files by hashing the URL.
            String hash = StringUtil.hash(uuid);

            // rawQuery only prepares the insert; stepping the cursor with moveToFirst is what
            // executes it.
            Cursor repairEntry = owner.database.rawQuery("INSERT INTO " + CacheDatabaseHelper.TABLE_NAME + " (url,touched,location) VALUES (?,?,?)", new String[]{uuid, "0", hash});
            try {
                repairEntry.moveToFirst();
            } finally {
                repairEntry.close();
            }
            try {
                // The empty file pairs with the marker row, so the existence check on the next
                // start succeeds.
                new File(owner.downloadDir, hash).createNewFile();
            } catch (IOException ex) {
                Log.mainLog.error("could not create: %s", new File(owner.downloadDir, hash));
            }
        }

        // Clean cache, remove temp files
        owner.newCleanupThread().start();

        // Listen for low memory warnings and free up space
        FlipboardApplication.instance.addMemoryListener(new CacheUsageListener(this));

        // Start
        owner.paused = !NetworkManager.instance.isOnline();
    }
}
