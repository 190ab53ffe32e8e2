/*
 * Base row holder for the conversation list, holding the background, avatar and name views. It
 * binds nothing itself; each subclass constructor binds them after calling super.
 */
package flipboard.flipchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import flipboard.app.R;
import flipboard.gui.FLImageView;

abstract class ConversationsAdapter$BaseViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.conversation_background) View background;
    @Bind(R.id.conversation_avatar) FLImageView avatar;
    @Bind(R.id.conversation_name) TextView name;

    public ConversationsAdapter$BaseViewHolder(View itemView) {
        super(itemView);
    }
}
