/*
 * Adds the last-message text view to the shared row binding. bind fills the background, avatar and
 * name through super, then looks up and casts the text view. unbind clears the shared fields and
 * then that view.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ConversationsAdapter$TextPreviewConversationViewHolder$$ViewBinder<T extends flipboard.flipchat.ConversationsAdapter$TextPreviewConversationViewHolder> extends flipboard.flipchat.ConversationsAdapter$BaseViewHolder$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = (View) finder.findRequiredView(source, R.id.conversation_last_message, "field 'lastMessage'");
        target.lastMessage = (android.widget.TextView) finder.castView(view, R.id.conversation_last_message, "field 'lastMessage'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.lastMessage = null;
    }
}
