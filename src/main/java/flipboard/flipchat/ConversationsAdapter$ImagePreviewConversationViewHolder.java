/*
 * Row holder for conversations whose last message carries a feed item with an image. Its
 * constructor binds all four views onto the item view, the shared three included.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;

class ConversationsAdapter$ImagePreviewConversationViewHolder extends ConversationsAdapter$BaseViewHolder {
    @Bind(R.id.conversation_image_preview) FLImageView previewImage;

    public ConversationsAdapter$ImagePreviewConversationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
