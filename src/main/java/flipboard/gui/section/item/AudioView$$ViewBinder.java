/*
 * Copies the nine views of an audio item layout into the matching public fields of an AudioView,
 * and clears those fields again. AudioView.onFinishInflate starts the binding through
 * ButterKnife.bind(this). bind looks up each view by resource id inside source through the finder,
 * then casts it to the field's type. unbind undoes bind field by field.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class AudioView$$ViewBinder<T extends AudioView> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required, so an id missing from the layout stops binding with an error that
     * quotes the field description string, and every later field stays unset.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.item_title, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.item_title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.item_duration, "field 'durationView'");
        target.durationView = finder.castView(view, R.id.item_duration, "field 'durationView'");
        view = finder.findRequiredView(source, R.id.item_subtitle, "field 'subtitleView'");
        target.subtitleView = finder.castView(view, R.id.item_subtitle, "field 'subtitleView'");
        view = finder.findRequiredView(source, R.id.item_image, "field 'imageView'");
        target.imageView = finder.castView(view, R.id.item_image, "field 'imageView'");
        view = finder.findRequiredView(source, R.id.attribution_service, "field 'attributionService'");
        target.attributionService = finder.castView(view, R.id.attribution_service, "field 'attributionService'");
        view = finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'");
        target.itemActionBar = finder.castView(view, R.id.item_action_bar, "field 'itemActionBar'");
        view = finder.findRequiredView(source, R.id.item_play_overlay, "field 'playOverlay'");
        target.playOverlay = finder.castView(view, R.id.item_play_overlay, "field 'playOverlay'");
        view = finder.findRequiredView(source, R.id.audio_item_center_container, "field 'centerContainer'");
        target.centerContainer = finder.castView(view, R.id.audio_item_center_container, "field 'centerContainer'");
        view = finder.findRequiredView(source, R.id.content_container, "field 'contentContainer'");
        target.contentContainer = finder.castView(view, R.id.content_container, "field 'contentContainer'");
    }

    /**
     * Setting every bound field back to null drops the view's references to its children.
     */
    @Override public void unbind(T target) {
        target.titleView = null;
        target.durationView = null;
        target.subtitleView = null;
        target.imageView = null;
        target.attributionService = null;
        target.itemActionBar = null;
        target.playOverlay = null;
        target.centerContainer = null;
        target.contentContainer = null;
    }
}
