/*
 * Fills an ImageItemViewPhone's view fields from its inflated layout and clears them again on
 * unbind. The two gradients are stored as plain views. The action bar and the social attribution
 * are cast to their field types, which fails if the layout gives those ids a different kind of
 * view.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

/**
 * Binds the gradients, action bar and social attribution; findRequiredView fails when the layout
 * lacks one of them.
 */
public class ImageItemViewPhone$$ViewBinder<T extends ImageItemViewPhone> implements ViewBinder<T> {
    @Override public void bind(Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.gradient_top, "field 'topGradient'");
        target.topGradient = view;
        view = finder.findRequiredView(source, R.id.gradient_bottom, "field 'bottomGradient'");
        target.bottomGradient = view;
        view = finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'");
        target.itemActionBar = finder.castView(view, R.id.item_action_bar, "field 'itemActionBar'");
        view = finder.findRequiredView(source, R.id.attribution_social, "field 'attributionSocial'");
        target.attributionSocial = finder.castView(view, R.id.attribution_social, "field 'attributionSocial'");
    }

    /**
     * All four fields are set to null, so the item view no longer refers to the old views.
     */
    @Override public void unbind(T target) {
        target.topGradient = null;
        target.bottomGradient = null;
        target.itemActionBar = null;
        target.attributionSocial = null;
    }
}
