/*
 * Holds the share chooser's list view, its host activity and the dialog built around that list,
 * plus the share context (argument bundle, section, item) that the fragment fills in after
 * construction and that the adapter and click listener read later.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public final class ShareDialog {
    final ListView shareList;
    final FlipboardActivity activity;
    final CenteredDialog dialog;

    Bundle extras;
    Section section;
    FeedItem item;

    public ShareDialog(Context context) {
        // The context must be a FlipboardActivity, or this cast throws ClassCastException.
        activity = (FlipboardActivity) context;
        shareList = (ListView) View.inflate(context, R.layout.share_listview, null);
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setTitle(R.string.share_with_comment_intent_dialog_title);
        dialogBuilder.setCustomView(shareList);
        dialog = dialogBuilder.builder.create();
    }
}
