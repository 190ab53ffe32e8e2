/*
 * Runs SQLite work against one table through a shared database handle, with subclasses supplying
 * execute() and calling the insert, update, delete and query helpers, which all act on the table
 * field. query keeps its result in the public cursor field, and getString, getInt and getBlob read
 * the current row of that cursor by column name, caching each name's index. closeCursor has to run
 * before the next query, because setCursor refuses or logs a replacement of a cursor that is still
 * held.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import flipboard.toolbox.Format;
import flipboard.util.Log;

import java.util.HashMap;

public abstract class DatabaseHandler {
    protected SQLiteDatabase db;
    public Cursor cursor;
    protected String table;
    private HashMap<String, Integer> columnIndexCache;

    protected abstract void execute();

    protected final int insert(ContentValues values) {
        long rowId = db.insert(table, null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be written; that failure is logged
        // and -1 is still returned to the caller as the row id.
        if (rowId < 0) {
            Log.mainLog.error("FAILED TO INSERT ROW: table=%s, values=%s", table, values);
        }
        // Ids that do not fit in an int are refused rather than cast, since a cast would wrap
        // them, for example 2147483648 would become -2147483648.
        if (rowId > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(Format.format("row id too larger for int: %d", rowId));
        }
        return (int) rowId;
    }

    public final void query(String sql, String... selectionArgs) {
        Cursor updatedCursor = db.rawQuery(sql, selectionArgs);
        // Going through setCursor lets a held, unclosed cursor be caught before it is replaced.
        setCursor(updatedCursor);
    }

    /**
     * Checks sqlite_master for a table with this exact name, which need not be this handler's own
     * table.
     */
    protected final boolean tableExists(String tableName) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[] {tableName});
        boolean found = c.getCount() > 0;
        // The lookup cursor is local and never stored in the cursor field, so it is closed here.
        c.close();
        return found;
    }

    private int columnIndex(String columnName) {
        // Caches column indices by name so the cursor is only asked once per column.
        if (columnIndexCache == null) {
            columnIndexCache = new HashMap<String, Integer>(10, 2);
        }
        Integer cachedIndex = columnIndexCache.get(columnName);
        int columnIndex;
        if (cachedIndex == null) {
            // An unknown column name throws IllegalArgumentException here, so only valid indices
            // are ever cached.
            columnIndex = cursor.getColumnIndexOrThrow(columnName);
            columnIndexCache.put(columnName, columnIndex);
        } else {
            columnIndex = cachedIndex;
        }
        return columnIndex;
    }

    public final String getString(String columnName) {
        // SQL NULL comes back as null; the second columnIndex call is served from the cache.
        return !cursor.isNull(columnIndex(columnName)) ? cursor.getString(columnIndex(columnName)) : null;
    }

    public final int getInt(String columnName) {
        // SQL NULL comes back as 0, so a NULL and a stored 0 look the same to callers.
        return !cursor.isNull(columnIndex(columnName)) ? cursor.getInt(columnIndex(columnName)) : 0;
    }

    public final byte[] getBlob(String columnName) {
        return !cursor.isNull(columnIndex(columnName)) ? cursor.getBlob(columnIndex(columnName)) : null;
    }

    protected final boolean update(ContentValues values, String selection, String[] selectionArgs) {
        // True only when exactly one row changed; a selection that matches no rows or several rows
        // gives false, though any matched rows are still updated.
        return db.update(table, values, selection, selectionArgs) == 1;
    }

    protected final boolean delete(String selection, String[] selectionArgs) {
        // A selection matching several rows still deletes all of them but logs an error and
        // returns false; deleteAll returns the real count instead.
        if (db.delete(table, selection, selectionArgs) != 1) {
            Log.mainLog.error("FAILED TO DELETE ROW: table=%s, where=%s", table, selection);
            return false;
        }
        return true;
    }

    protected final int deleteAll(String selection, String[] selectionArgs) {
        // Returns how many rows were removed; with a null selection SQLite removes every row in
        // the table.
        return db.delete(table, selection, selectionArgs);
    }

    final void closeCursor() {
        // Calling this with no cursor does nothing, so it can be called repeatedly.
        if (cursor != null) {
            cursor.close();
            setCursor(null);
        }
    }

    // Guards against silently replacing an open cursor. It's ok to have null cursors
    private void setCursor(Cursor updatedCursor) {
        if (this.cursor != null && updatedCursor != null) {
            String msg = "DatabaseHandler with existing cursor will have cursor overwritten";
            // When the background executor is in use, replacing a held cursor throws; otherwise
            // the replacement is only logged and then goes ahead.
            if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                throw new RuntimeException(msg);
            }
            Log.mainLog.info(msg);
        }
        cursor = updatedCursor;
    }
}
