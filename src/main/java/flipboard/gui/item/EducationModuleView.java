/*
 * setPagebox passes the sidebar group to the inherited setItem, and refreshView fills the
 * inherited title, body, button, background and header views from that group. bindSection only
 * keeps the section and feed item for getItem. The group's first item supplies both the body text
 * and the button label, and each of these views is hidden when its text is missing. onClick reads
 * the type in the group's render hints to choose the screen to open.
 */
package flipboard.gui.item;

import android.content.Context;
import android.view.View;

import flipboard.activities.GenericFragmentActivity;
import flipboard.gui.GenericEducationView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.FlipboardNavigator;

/**
 * A pagebox page that teaches a feature (add a service, complete the profile, find friends, create
 * an account): the group's title, the text of its first item and its background image, and a tap
 * that opens the matching screen.
 */
public class EducationModuleView extends GenericEducationView<SidebarGroup> implements PageboxDetailItem {
    Section section;
    FeedItem feedItem;

    public EducationModuleView(Context context) {
        super(context);
    }

    @Override
    public void bindSection(Section section, FeedItem item) {
        this.section = section;
        this.feedItem = item;
    }

    @Override
    public void setPagebox(SidebarGroup sidebarGroup) {
        setItem(sidebarGroup);
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public void setBlend(boolean blend) {
    }

    @Override
    public final void refreshView() {
        // item is the SidebarGroup given to setPagebox, not the feedItem from bindSection.
        titleTextView.setText(item.title);
        // A group without items leaves content null, which hides both the body and the button
        // below.
        FeedItem content = item.hasItems() ? item.getItems().get(0) : null;
        String body = content != null ? content.getStrippedText() : null;
        if (body != null) {
            bodyTextView.setText(body);
        } else {
            bodyTextView.setVisibility(View.GONE);
        }
        String buttonText = content != null ? content.getStrippedTitle() : null;
        if (buttonText != null) {
            buttonView.setText(buttonText);
        } else {
            buttonView.setVisibility(View.GONE);
        }
        SidebarGroup$RenderHints hints = item.getPageboxHints();
        // Without hints or a background image, the background view is left as it was.
        if (hints != null && hints.backgroundImage != null) {
            backgroundImageView.setImage(hints.backgroundImage);
        }
        // The header icon is always hidden for these pages.
        headerIconView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        SidebarGroup$RenderHints hints = item != null ? item.getPageboxHints() : null;
        // A group without hints or a type makes the tap do nothing.
        if (hints == null || hints.type == null) {
            return;
        }
        Context context = getContext();
        // An unknown type matches no case, and nothing opens.
        switch (hints.type) {
            case "pageboxCreateAccount":
                FlipboardNavigator.openCreateAccountFrom(context, "pagebox");
                break;
            case "pageboxFindFriends":
                context.startActivity(GenericFragmentActivity.createIntent(context, null, 5)
                        .putExtra("uid", FlipboardManager.sharedInstance.currentUser.uid));
                break;
            case "pageboxCompleteProfile":
                FlipboardNavigator.openProfile(context, FlipboardManager.sharedInstance.currentUser.uid, "pagebox");
                break;
            case "pageboxAddService":
                FlipboardNavigator.openSettings(context, 0, null);
                break;
        }
    }
}
