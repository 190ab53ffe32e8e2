/*
 * Confirmation callback for removing a contributor. On the positive button it asks the section to
 * remove the contributor with the given remote id and commentary, and SectionFragment$58$1 handles
 * the result. The magazine is kept only for that result handler's visibility check.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.model.Commentary;
import flipboard.model.Magazine;

final class SectionFragment$58 extends ForwardingDialogCallbacks {

    SectionFragment$58(SectionFragment section, String s, Commentary sentCommentary, Magazine targetMagazine) {
        fragment = section;
        remoteId = s;
        commentary = sentCommentary;
        magazine = targetMagazine;
    }

    @Override
    public final void onPositive(android.support.v4.app.DialogFragment dialog) {
        fragment.section.removeContributor(remoteId, commentary, new SectionFragment$58$1(this));
    }

    final SectionFragment fragment;
    final String remoteId;
    final Commentary commentary;
    final Magazine magazine;


}
