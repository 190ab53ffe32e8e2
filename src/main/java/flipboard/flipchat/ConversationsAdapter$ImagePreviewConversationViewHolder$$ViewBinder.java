/*
 * Adds the image preview view to the shared row binding. bind first fills the background, avatar
 * and name through super, then looks up and casts the preview image. unbind clears the shared
 * fields before clearing the preview.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ConversationsAdapter$ImagePreviewConversationViewHolder$$ViewBinder<T extends flipboard.flipchat.ConversationsAdapter$ImagePreviewConversationViewHolder> extends flipboard.flipchat.ConversationsAdapter$BaseViewHolder$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = (View) finder.findRequiredView(source, R.id.conversation_image_preview, "field 'previewImage'");
        target.previewImage = (flipboard.gui.FLImageView) finder.castView(view, R.id.conversation_image_preview, "field 'previewImage'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.previewImage = null;
    }
}
