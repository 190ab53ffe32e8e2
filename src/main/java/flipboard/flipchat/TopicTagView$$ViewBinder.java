/*
 * Connects a TopicTagView to its inflated layout. bind requires both the title view and the tag
 * view and fails with the quoted field or method name if either is missing, then routes the tag's
 * clicks to onClick. unbind releases the title reference.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class TopicTagView$$ViewBinder<T extends TopicTagView> implements ViewBinder<T> {

    @Override
    public void bind(Finder finder, T target, Object source) {
        target.title = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.topic_tag_title, "field 'title'"), R.id.topic_tag_title, "field 'title'");
        ((View) finder.findRequiredView(source, R.id.topic_tag, "method 'onClick'")).setOnClickListener(new TopicTagView$$ViewBinder$1(this, target));
    }

    @Override
    public void unbind(T target) {
        // Only title is cleared; the click listener stays on the tag view.
        target.title = null;
    }
}
