/*
 * Routes section messages to the fragment; the second argument is the message type and the third
 * its payload. Most branches post a runnable to the UI thread. ACCEPT_INVITE only stores the
 * invite, and the next END_UPDATE posts it through SectionFragment$61 and clears the field.
 * NEW_SIDEBAR_DATA posts SectionFragment$2 and records a profile view, and CONTRIBUTORS_CHANGED
 * posts SectionFragment$3, which replaces the cover group.
 */
package flipboard.gui.section;

import flipboard.model.FLObject;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.Section$Message;
import flipboard.toolbox.MessageListener;

final class SectionFragment$23 implements MessageListener {
    final SectionFragment fragment;

    SectionFragment$23(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMessage(Object obj, Object obj2, Object obj3) {
        Section$Message message = (Section$Message) obj2;
        SectionFragment sectionFragment = this.fragment;
        if (message == Section$Message.END_UPDATE) {
            if (sectionFragment.isTablet) {
                sectionFragment.flipboardManager.runOnUiThread(new SectionFragment$45(sectionFragment));
            }
            if (sectionFragment.section.hasItems()) {
                // The payload is read as an FLObject only in this branch, and its refresh flag is
                // passed to the posted runnable.
                boolean z = ((FLObject) obj3).getBoolean("refresh");
                sectionFragment.flipboardManager.runOnUiThread(new SectionFragment$56(sectionFragment, z));
            } else {
                // With no items, the loading page is hidden here only when no invite is waiting.
                if (sectionFragment.contributorInvite == null && sectionFragment.loadingPage != null) {
                    sectionFragment.loadingPage.hideLoading();
                }
                if (sectionFragment.section.hasCover()) {
                    // This post goes through the shared FlipboardManager instance rather than the
                    // fragment's own field.
                    FlipboardManager.sharedInstance.runOnUiThread(new SectionFragment$4(sectionFragment));
                }
                sectionFragment.flipboardManager.runOnUiThread(new SectionFragment$60(sectionFragment));
            }
            if (sectionFragment.contributorInvite != null) {
                Invite invite = sectionFragment.contributorInvite;
                // The field is cleared before posting, so a later END_UPDATE does not post the
                // same invite again.
                sectionFragment.contributorInvite = null;
                sectionFragment.flipboardManager.runOnUiThread(new SectionFragment$61(sectionFragment, invite));
            }
        } else if (message == Section$Message.NEW_COVER_ITEM) {
            sectionFragment.flipboardManager.runOnUiThread(new SectionFragment$62(sectionFragment));
        } else if (message == Section$Message.NEW_SIDEBAR_DATA) {
            sectionFragment.flipboardManager.runOnUiThread(new SectionFragment$2(sectionFragment));
            sectionFragment.trackProfileView();
        } else if (message == Section$Message.ACCEPT_INVITE) {
            sectionFragment.contributorInvite = (Invite) obj3;
        } else if (message == Section$Message.CONTRIBUTORS_CHANGED) {
            sectionFragment.flipboardManager.runOnUiThread(new SectionFragment$3(sectionFragment));
        }
    }
}
