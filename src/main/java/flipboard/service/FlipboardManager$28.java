/*
 * Opens the user database at schema version 1. onCreate makes the sections, accounts, userstate
 * and magazines tables in one pass, and the empty onUpgrade means a raised version number would
 * leave the existing tables unchanged.
 */
package flipboard.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user database. JSON documents (descriptor, tocItem, metaData, state) are kept whole; the
 * other columns of sections and accounts are the older layout, which saves now clear.
 */
final class FlipboardManager$28 extends SQLiteOpenHelper {
    final FlipboardManager manager;

    FlipboardManager$28(FlipboardManager manager, Context context, String name) {
        super(context, name, null, 1);
        this.manager = manager;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // sections and accounts use an autoincrement id and a uid that is not unique, so one user
        // can own many rows.
        db.execSQL("CREATE TABLE sections (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, pos INTEGER, descriptor BLOB, "
                + "tocItem BLOB, metaData BLOB, items BLOB, sectionId TEXT, title TEXT, service TEXT, image TEXT, "
                + "remoteId TEXT, unreadRemoteId TEXT, private INTEGER)");
        db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, descriptor BLOB, metaData BLOB, "
                + "service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, profile TEXT)");
        // userstate keys on uid, so each uid has at most one state row, and a second plain insert
        // for the same uid fails the constraint.
        db.execSQL("CREATE TABLE userstate (uid TEXT PRIMARY KEY, state BLOB, syncNeeded INTEGER, lastRefresh INTEGER)");
        db.execSQL("CREATE TABLE magazines (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, contributor INTEGER, descriptor BLOB)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
