/*
 * Click handler for flip buttons inside an item view: it reads the FeedItem stored as the item
 * view's tag and opens the share preview sheet for it in the given section.
 */
package flipboard.gui.section;

import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

final class SocialActionClickListener implements View.OnClickListener {
    final ViewGroup group;
    final FlipboardActivity activity;
    final Section section;

    SocialActionClickListener(ViewGroup viewGroup, FlipboardActivity flipboardActivity, Section section) {
        this.group = viewGroup;
        this.activity = flipboardActivity;
        this.section = section;
    }

    @Override
    public final void onClick(View view) {
        // The tag is read at click time, so a tag set after construction is still used; any tag
        // that is not a FeedItem throws ClassCastException.
        FeedItem item = (FeedItem) this.group.getTag();
        SocialHelper.showSharePreviewSheet(this.activity, this.group, this.section, item, UsageEvent$SocialActionNavFrom.layout);
    }
}
