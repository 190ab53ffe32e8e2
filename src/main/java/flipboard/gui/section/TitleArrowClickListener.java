/*
 * Passes a title tap to the hosting SectionActivity's subsection handler. The page's context must
 * be a SectionActivity.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.SectionActivity;

final class TitleArrowClickListener implements View.OnClickListener {
    final TitleArrowBinder binder;

    TitleArrowClickListener(TitleArrowBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onClick(View v) {
        ((SectionActivity)binder.page.getContext()).onSubsectionClicked(v);
    }
}
