/*
 * Holds one text row for MessagesAdapter; binding in the constructor means content is set before
 * onBindViewHolder writes the message text into it.
 */
package flipboard.flipchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;

class MessagesAdapter$TextMessageViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.message_content) TextView content;

    public MessagesAdapter$TextMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
