/*
 * Callbacks for the invite success dialog, both branching on whether the section has items beyond
 * its cover. Without such items, the positive button opens the home screen. It passes an invite
 * source and extras asking for the contributor hint with the magazine title. With such items,
 * dismissing the dialog flips the page view forward one page.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.gui.flipping.FlipContainer;
import flipboard.util.FlipboardNavigator;

final class SectionFragment$5$2 extends ForwardingDialogCallbacks {
    final SectionFragment$5 owner;

    SectionFragment$5$2(SectionFragment$5 outer) {
        super();
        this.owner = outer;
    }

    @Override
    public final void onPositive(DialogFragment dialog) {
        if (!this.owner.fragment.section.hasNonCoverItems()) {
            // The parent's positive handling runs only in this branch, before the home intent is
            // started.
            super.onPositive(dialog);
            Bundle extras = new Bundle();
            extras.putString("source", "invite");
            Context context = this.owner.activity;
            String inviteTitle = this.owner.invite.title;
            Intent intent = FlipboardNavigator.createHomeIntent(context, extras);
            intent.putExtra("show_contributor_hint", true);
            intent.putExtra("show_contributor_hint_magazine_name", inviteTitle);
            context.startActivity(intent);
        }

    }

    @Override
    public final void onDismiss(DialogFragment dialog) {
        if (this.owner.fragment.section.hasNonCoverItems()) {
            FlipContainer flipView = this.owner.fragment.getFlipView();
            if (flipView != null) {
                // A fragment without a flip view skips the flip.
                flipView.flipNext();
            }
        }

    }
}
