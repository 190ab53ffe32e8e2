/*
 * ButterKnife binder for StatusItemView. bind finds the status text, attribution, social
 * attribution and action bar by id and casts each into the target's field, failing with the quoted
 * field name if one is missing. unbind nulls the same four fields.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class StatusItemView$$ViewBinder<T extends StatusItemView> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        View view;
        // All four views are required, including the social attribution row that the item view may
        // later hide.
        view = finder.findRequiredView(source, R.id.status_text, "field 'statusText'");
        target.statusText = finder.castView(view, R.id.status_text, "field 'statusText'");
        view = finder.findRequiredView(source, R.id.attribution, "field 'attribution'");
        target.attribution = finder.castView(view, R.id.attribution, "field 'attribution'");
        view = finder.findRequiredView(source, R.id.status_item_attribution_social, "field 'attributionSocial'");
        target.attributionSocial = finder.castView(view, R.id.status_item_attribution_social, "field 'attributionSocial'");
        view = finder.findRequiredView(source, R.id.status_item_item_action_bar, "field 'itemActionBar'");
        target.itemActionBar = finder.castView(view, R.id.status_item_item_action_bar, "field 'itemActionBar'");
    }

    @Override public void unbind(T target) {
        target.statusText = null;
        target.attribution = null;
        target.attributionSocial = null;
        target.itemActionBar = null;
    }
}
