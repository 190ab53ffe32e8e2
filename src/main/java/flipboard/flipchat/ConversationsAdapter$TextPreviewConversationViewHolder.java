/*
 * Row holder for conversations whose latest message has no image preview. Its constructor binds
 * the shared views and the last-message text view onto the item view.
 */
package flipboard.flipchat;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;

class ConversationsAdapter$TextPreviewConversationViewHolder extends ConversationsAdapter$BaseViewHolder {
    @Bind(R.id.conversation_last_message) TextView lastMessage;

    public ConversationsAdapter$TextPreviewConversationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
