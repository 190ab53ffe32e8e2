/*
 * Wires a HomeFeedCoverItem to its inflated layout: bind looks up each required view by id, casts
 * it into the matching field and attaches the flip button's click handler, while unbind clears the
 * four view fields.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.AttributionSmall;

public class HomeFeedCoverItem$$ViewBinder<T extends HomeFeedCoverItem> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, naming the quoted field, when the id is absent, so the layout
        // must contain all five ids.
        view = (View) finder.findRequiredView(source, R.id.home_feed_cover_item_image, "field 'itemImageView'");
        target.itemImageView = (FLImageView) finder.castView(view, R.id.home_feed_cover_item_image, "field 'itemImageView'");
        view = (View) finder.findRequiredView(source, R.id.home_feed_cover_item_text, "field 'titleTextView'");
        target.titleTextView = (FLStaticTextView) finder.castView(view, R.id.home_feed_cover_item_text, "field 'titleTextView'");
        view = (View) finder.findRequiredView(source, R.id.home_feed_cover_item_attribution, "field 'attributionSmall'");
        target.attributionSmall = (AttributionSmall) finder.castView(view, R.id.home_feed_cover_item_attribution, "field 'attributionSmall'");
        view = (View) finder.findRequiredView(source, R.id.home_feed_cover_ripple, "field 'rippleView'");
        target.rippleView = view;
        view = (View) finder.findRequiredView(source, R.id.item_action_bar_flip_button, "method 'onFlipClicked'");
        // The debouncing listener drops repeat clicks that arrive in quick succession, so a fast
        // double tap opens the share sheet once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onFlipClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.itemImageView = null;
        target.titleTextView = null;
        target.attributionSmall = null;
        target.rippleView = null;
    }
}
