/*
 * Answers queries by splitting the path into category, locale and type, asking RemoteServiceUtil
 * for a section id, and finding that section among the current user's sections. Its loaded items
 * of the matching type become rows. Any failure along the way (too few segments, no shared manager
 * yet, an unknown type or no section) returns an empty cursor that still has every column. Writes
 * are not supported and report nothing changed.
 */
package flipboard.remoteservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.List;
import java.util.Locale;

/**
 * Lets other apps read the items of a category: content://(authority)/category/locale/type
 * (locale as en_US, type one of ContentType) gives a row per stored item of that kind in the
 * section RemoteServiceUtil picks. A tapped item comes back through the app's showLibraryItem
 * link with the same category, locale, contentType and the item's id. Read only.
 */
public class FLFeedItemContentProvider extends ContentProvider {
    /**
     * Row values in query are added in this same order, so the two must change together.
     */
    static final String[] COLUMNS = {"_id", "item_id", "type", "title", "excerpt", "author", "image_url", "source_url", "date_created"};

    /**
     * The kinds of items served, named as FeedItem.type names them.
     */
    public enum ContentType {
        post,
        video,
        image,
        audio,
        album,
        status
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || FlipboardManager.sharedInstance == null) {
            return cursor;
        }
        // Example: "en_US" gives Locale("en", "US") and "en" gives a language-only locale; any
        // parts after a second _ are ignored.
        String[] languageAndCountry = segments.get(1).split("_");
        Locale locale = languageAndCountry.length > 1 ? new Locale(languageAndCountry[0], languageAndCountry[1]) : new Locale(languageAndCountry[0]);
        ContentType type;
        try {
            // valueOf is case sensitive, so "Video" is rejected and gives an empty cursor.
            type = ContentType.valueOf(segments.get(2));
        } catch (IllegalArgumentException e) {
            return cursor;
        }
        String sectionId = RemoteServiceUtil.getSectionId(segments.get(0), locale, type);
        Section section = sectionId == null ? null : FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(sectionId);
        if (section == null) {
            return cursor;
        }
        int row = 0;
        // Checks the primary item's type, not the wrapper's. _id counts only the rows added, so it
        // runs 0, 1, 2 with no gaps for skipped items.
        for (FeedItem item : section.loadItems()) {
            FeedItem primary = item.getPrimaryItem();
            if (!type.name().equals(primary.type)) {
                continue;
            }
            Image image = primary.getImage();
            // Uses the largest available image URL, or null when the item has no image.
            cursor.addRow(new Object[]{row++, primary.id, primary.type, primary.getStrippedTitle(), primary.getStrippedExcerptText(),
                    primary.getAuthorDisplayName(), image != null ? image.getLargestAvailableUrl() : null, primary.sourceURL, primary.dateCreated});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives the same directory MIME type for every URI.
        return "vnd.android.cursor.dir/vnd.feeditem";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts nothing and returns null.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates nothing and reports zero rows.
        return 0;
    }
}
