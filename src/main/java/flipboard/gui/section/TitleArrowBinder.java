/*
 * Reacts to each subsection-availability value from the section. When true, it shows the title
 * drop arrow and makes the title tappable; when false, it hides the arrow.
 */
package flipboard.gui.section;

import android.view.View;
import android.widget.ImageView;

import flipboard.app.R;

final class TitleArrowBinder implements rx.functions.Action1 {
    final ImageView arrow;
    final View titleView;
    final SectionPage page;

    TitleArrowBinder(SectionPage page, ImageView arrow, View titleView) {
        this.page = page;
        this.arrow = arrow;
        this.titleView = titleView;
    }

    @Override
    public final void call(Object o) {
        Boolean available = (Boolean)o;
        arrow.setVisibility(available ? View.VISIBLE : View.GONE);
        if (available) {
            // Uses the white selector when the composite's current toolbar is the inverted one,
            // and grey otherwise.
            titleView.setBackgroundResource(page.headerView.compositeToolbar.currentToolbar == page.headerView.compositeToolbar.invertedToolbar ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
            titleView.setOnClickListener(new TitleArrowClickListener(this));
        }
    }

}
