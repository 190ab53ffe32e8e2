/*
 * ButterKnife binder that fills AttributionPublisher's publisher and time span text fields from
 * its view tree. findRequiredView fails with the field name in its message when a view id is
 * missing.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class AttributionPublisher$$ViewBinder<T extends AttributionPublisher> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.publisherTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.publisher_text, "field 'publisherTextView'"), R.id.publisher_text, "field 'publisherTextView'");
        target.timeSpanTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.publisher_timeSpan, "field 'timeSpanTextView'"), R.id.publisher_timeSpan, "field 'timeSpanTextView'");
    }

    /**
     * Drops both view references so the target no longer holds them after unbinding.
     */
    public void unbind(T target) {
        target.publisherTextView = null;
        target.timeSpanTextView = null;
    }
}
