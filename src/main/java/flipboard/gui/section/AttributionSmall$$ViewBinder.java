/*
 * ButterKnife binder that fills AttributionSmall's title, topic tag, service icon and flip button
 * fields from its view tree, casting each view to its declared type.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.TopicTagView;

public class AttributionSmall$$ViewBinder<T extends AttributionSmall> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required: a missing id makes findRequiredView fail and name the field, and
     * the cast fails if the view has another type.
     */
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.titleTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.attribution_title, "field 'titleTextView'"), R.id.attribution_title, "field 'titleTextView'");
        target.topicTagView = (TopicTagView) finder.castView((View) finder.findRequiredView(source, R.id.attribution_topic_tag, "field 'topicTagView'"), R.id.attribution_topic_tag, "field 'topicTagView'");
        target.serviceIconImageView = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.attribution_service_icon, "field 'serviceIconImageView'"), R.id.attribution_service_icon, "field 'serviceIconImageView'");
        target.flipButton = (FLChameleonImageView) finder.castView((View) finder.findRequiredView(source, R.id.item_action_bar_flip_button, "field 'flipButton'"), R.id.item_action_bar_flip_button, "field 'flipButton'");
    }

    /**
     * Clears all four references that bind set.
     */
    public void unbind(T target) {
        target.titleTextView = null;
        target.topicTagView = null;
        target.serviceIconImageView = null;
        target.flipButton = null;
    }
}
