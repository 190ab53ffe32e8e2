/*
 * Wires a HomeFeedCoverView to its inflated children: bind fetches the large cover item, two
 * additional items, a divider and the logo by id into the view's fields, and unbind clears all
 * five references.
 */
package flipboard.gui.item;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class HomeFeedCoverView$$ViewBinder<T extends HomeFeedCoverView> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails if the id is missing, and the cast fails if the view there is not of
        // the field's type, so the layout must declare HomeFeedCoverItem views for all three item
        // ids.
        view = (View) finder.findRequiredView(source, R.id.home_feed_cover_item_large, "field 'coverItem'");
        target.coverItem = (HomeFeedCoverItem) finder.castView(view, R.id.home_feed_cover_item_large, "field 'coverItem'");
        view = (View) finder.findRequiredView(source, R.id.home_feed_cover_additional_item_one, "field 'additionalItemOne'");
        target.additionalItemOne = (HomeFeedCoverItem) finder.castView(view, R.id.home_feed_cover_additional_item_one, "field 'additionalItemOne'");
        view = (View) finder.findRequiredView(source, R.id.home_feed_cover_additional_item_two, "field 'additionalItemTwo'");
        target.additionalItemTwo = (HomeFeedCoverItem) finder.castView(view, R.id.home_feed_cover_additional_item_two, "field 'additionalItemTwo'");
        view = (View) finder.findRequiredView(source, R.id.home_feed_cover_item_divider, "field 'homeFeedCoverItemDivider'");
        // The divider is stored as a plain View, so it needs no cast.
        target.homeFeedCoverItemDivider = view;
        view = (View) finder.findRequiredView(source, R.id.home_feed_cover_logo, "field 'logoImageView'");
        target.logoImageView = (ImageView) finder.castView(view, R.id.home_feed_cover_logo, "field 'logoImageView'");
    }

    @Override
    public void unbind(T target) {
        target.coverItem = null;
        target.additionalItemOne = null;
        target.additionalItemTwo = null;
        target.homeFeedCoverItemDivider = null;
        target.logoImageView = null;
    }
}
