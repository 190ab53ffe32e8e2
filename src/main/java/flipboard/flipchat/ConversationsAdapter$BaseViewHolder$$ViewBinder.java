/*
 * Binds the three views every conversation row shares: background, avatar and name. Each is looked
 * up by resource id on a row holder, and the avatar and name are cast to their field types; unbind
 * clears the same three fields. The text-preview and image-preview row binders extend this one and
 * call super first, so these fields are set before their own.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ConversationsAdapter$BaseViewHolder$$ViewBinder<T extends flipboard.flipchat.ConversationsAdapter$BaseViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.conversation_background, "field 'background'");
        target.background = view;
        view = (View) finder.findRequiredView(source, R.id.conversation_avatar, "field 'avatar'");
        target.avatar = (flipboard.gui.FLImageView) finder.castView(view, R.id.conversation_avatar, "field 'avatar'");
        view = (View) finder.findRequiredView(source, R.id.conversation_name, "field 'name'");
        target.name = (android.widget.TextView) finder.castView(view, R.id.conversation_name, "field 'name'");
    }

    @Override
    public void unbind(T target) {
        target.background = null;
        target.avatar = null;
        target.name = null;
    }
}
