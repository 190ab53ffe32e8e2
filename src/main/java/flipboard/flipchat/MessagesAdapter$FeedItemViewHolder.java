/*
 * Holds one feed item row for MessagesAdapter; binding in the constructor means feedItemView is
 * set before onBindViewHolder calls bind on it.
 */
package flipboard.flipchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;

class MessagesAdapter$FeedItemViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.item_view) FeedItemBinder feedItemView;

    public MessagesAdapter$FeedItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
