/*
 * Defines and migrates the SQLite schema for the download cache. It is one table keyed by URL that
 * records when each entry was downloaded, last touched and expires, its byte length, content type,
 * charset, file location inside the download directory, and image width and height.
 */
package flipboard.io;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CacheDatabaseHelper extends SQLiteOpenHelper {
    static final String TABLE_NAME = "download";

    final CacheLoaderThread owner;

    CacheDatabaseHelper(CacheLoaderThread cacheLoaderThread, Context context, String name) {
        // Schema version 2 makes SQLiteOpenHelper call onCreate for a new database file and
        // onUpgrade when an existing file reports version 1.
        super(context, name, null, 2);
        this.owner = cacheLoaderThread;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME +
                "(url TEXT, " +
                "downloaded INTEGER, " +
                "touched INTEGER, " +
                "expires INTEGER, " +
                "contentLength INTEGER, " +
                "contentType TEXT, " +
                "charset Text, " +
                "location TEXT, " +
                "width INTEGER, " +
                "height INTEGER, " +
                "PRIMARY KEY(url))";
        db.execSQL(sql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 is handled; it adds the two dimension columns, which are
        // null in rows written before the upgrade.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN width INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN height INTEGER");
        }
    }
}
