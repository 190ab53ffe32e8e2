/*
 * Forwards a click on the topic tag to TopicTagView.onClick; the DebouncingOnClickListener base
 * ignores taps that arrive in quick succession.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class TopicTagView$$ViewBinder$1 extends DebouncingOnClickListener {
    final TopicTagView$$ViewBinder binder;
    final TopicTagView target;

    TopicTagView$$ViewBinder$1(TopicTagView$$ViewBinder binder, TopicTagView topicTagView) {
        this.binder = binder;
        this.target = topicTagView;
    }

    @Override
    public final void doClick(View view) {
        this.target.onClick();
    }
}
