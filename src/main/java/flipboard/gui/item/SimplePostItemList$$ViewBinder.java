/*
 * Looks up the required toolbar view, casts it into target.toolbar, and reads two dimension
 * resources into the target's height fields; unbind clears only the view field.
 */
package flipboard.gui.item;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

/**
 * Binds the list's toolbar and reads the item and toolbar heights in pixels at bind time.
 */
public class SimplePostItemList$$ViewBinder<T extends SimplePostItemList> implements ViewBinder<T> {
    @Override public void bind(Finder finder, final T target, Object source) {
        Resources res = finder.getContext(source).getResources();
        View view;
        // findRequiredView fails when the id is missing from source, and the description string
        // names the field in that error.
        view = finder.findRequiredView(source, R.id.simple_post_item_toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.simple_post_item_toolbar, "field 'toolbar'");
        // getDimensionPixelSize rounds to whole pixels, so both heights are int values fixed once
        // per bind.
        target.itemHeight = res.getDimensionPixelSize(R.dimen.section_simple_post_item_height);
        target.toolBarHeight = res.getDimensionPixelSize(R.dimen.action_bar_height);
    }

    /**
     * Only the toolbar is cleared; the heights hold no view.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
    }
}
