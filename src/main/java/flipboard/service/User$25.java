/*
 * Database task behind saveSection that rewrites a section's row, matched on its local id. It
 * stores the TocSection descriptor, the current TOC item and the meta as JSON bytes, along with
 * the position. The older per-field columns are set to null, so only the JSON copies remain.
 * startTime is when saveSection was called, and it only feeds the elapsed time computed after a
 * successful update.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonMapper;
import flipboard.util.Log;

final class User$25 extends DatabaseHandler {
    final User user;
    final Section section;
    final long startTime;

    User$25(User user, Section section, long startTime) {
        this.user = user;
        this.section = section;
        this.startTime = startTime;
    }

    @Override
    public final void execute() {
        ContentValues values = new ContentValues();
        values.put("descriptor", JsonMapper.toJson(section.tocSection).getBytes());
        // With no current TOC item the column is set to null.
        values.put("tocItem", section.currentTocItem == null ? null : JsonMapper.toJson(section.currentTocItem).getBytes());
        values.put("pos", Integer.valueOf(section.position));
        values.put("metaData", JsonMapper.toJson(section.getMeta()).getBytes());
        // The modified flag is cleared before the write, so it stays cleared even if the update
        // matches no row.
        section.getMeta().modified = false;
        // Clear the old columns
        values.put("items", (byte[]) null);
        values.put("sectionId", (byte[]) null);
        values.put("title", (byte[]) null);
        values.put("service", (byte[]) null);
        values.put("image", (byte[]) null);
        values.put("remoteId", (byte[]) null);
        values.put("unreadRemoteId", (byte[]) null);
        values.put("private", (byte[]) null);
        values.put("unreadRemoteId", (byte[]) null);
        // Nothing is inserted when no row matches.
        if (update(values, "id = ?", new String[]{String.valueOf(section.sectionId)})) {
            Log logger = User.log;
            section.getTitle();
            if (section.items != null) {
                Integer.valueOf(section.items.size());
            }
            Long.valueOf(System.currentTimeMillis() - startTime);
        }
    }
}
