/*
 * Feeds a RecyclerView with conversations, one row each, choosing a text-preview or an
 * image-preview row from each conversation's last message. The value 0 or 1 from getItemViewType
 * decides both which holder onCreateViewHolder inflates and how onBindViewHolder fills it.
 * bindConversation sets the header parts both rows share. Tapping a row opens the conversation
 * screen with a shared-element transition on its background, avatar and name.
 */
package flipboard.flipchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;

import java.util.ArrayList;
import java.util.List;

public final class ConversationsAdapter extends android.support.v7.widget.RecyclerView.Adapter {

    final Context context;
    /**
     * Not copied or guarded here; any change to it needs a matching notify call before the list
     * shows it.
     */
    List<FLConversation> conversations;
    private final LayoutInflater inflater;

    public ConversationsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.conversations = new ArrayList<>();
        // Stable ids let the RecyclerView follow rows across data changes; getItemId supplies
        // them.
        setHasStableIds(true);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the conversation's hash code, which FLConversation derives from its id string
        // alone. The same conversation therefore keeps its row id even when its color or last
        // message changes.
        return conversations.get(position).hashCode();
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 1 needs a feed item that reports an image; a message without a feed item, or a feed
        // item without an image, gives 0. lastMessage must not be null.
        return conversations.get(position).lastMessage.feedItem != null && conversations.get(position).lastMessage.feedItem.hasImage() ? 1 : 0;
    }

    @Override
    public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConversationsAdapter$BaseViewHolder baseViewHolder = null;
        // getItemViewType only returns 0 or 1, so these two cases cover every row.
        switch (viewType) {
            case 0:
                baseViewHolder = new ConversationsAdapter$TextPreviewConversationViewHolder(inflater.inflate(R.layout.list_item_conversation_text_preview, parent, false));
                break;
            case 1:
                baseViewHolder = new ConversationsAdapter$ImagePreviewConversationViewHolder(inflater.inflate(R.layout.list_item_conversation_image_preview, parent, false));
                break;
        }
        return baseViewHolder;
    }

    @Override public final void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder,
            int position) {
        final FLConversation conversation = conversations.get(position);
        final ConversationsAdapter$BaseViewHolder baseHolder = (ConversationsAdapter$BaseViewHolder) holder;

        // Recomputing the type for the position gives the same value used when the holder was
        // created, which is why the casts below hold.
        switch (getItemViewType(position)) {
            case 0:
                ConversationsAdapter$TextPreviewConversationViewHolder textHolder = ((ConversationsAdapter$TextPreviewConversationViewHolder) holder);
                bindConversation(textHolder, conversation);
                // A text row shows the message text when there is no feed item, or the feed item's
                // title when that item has no image.
                if (conversation.lastMessage.feedItem == null) {
                    textHolder.lastMessage.setText(conversation.lastMessage.message);
                } else {
                    textHolder.lastMessage.setText(conversation.lastMessage.feedItem.title);
                }
                break;
            case 1:
                ConversationsAdapter$ImagePreviewConversationViewHolder imageHolder = ((ConversationsAdapter$ImagePreviewConversationViewHolder) holder);
                bindConversation(imageHolder, conversation);
                // Type 1 guarantees feedItem is present here.
                imageHolder.previewImage.setImage(conversation.lastMessage.feedItem.getImageUrl());
                break;
        }

        // A new listener is set on every bind, so a recycled row opens the conversation it now
        // shows, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Shared element transition for the background, avatar and name
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        (Activity) context,
                        new Pair<View, String>(baseHolder.background, "conversation_background"),
                        new Pair<View, String>(baseHolder.avatar, "conversation_avatar"),
                        new Pair<View, String>(baseHolder.name, "conversation_name"));
                // Both the transition and startActivity need an Activity, so the adapter must be
                // built with an Activity as its context.
                Activity activity = (Activity) context;
                Intent intent = ConversationActivity.createIntent(context, conversation);
                Bundle bundle = options.toBundle();
                // The options bundle is only passed on API 16 and above, where startActivity
                // accepts one; older versions open the screen without the transition.
                if (Build.VERSION.SDK_INT >= 16) {
                    activity.startActivity(intent, bundle);
                } else {
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Fills the parts both row types share: the background color, and the name and avatar of the
     * single other participant.
     */
    private static void bindConversation(ConversationsAdapter$BaseViewHolder baseViewHolder, FLConversation conversation) {
        baseViewHolder.background.setBackgroundColor(conversation.color);
        baseViewHolder.name.setText(conversation.getOnlyOtherParticipant().name);
        baseViewHolder.avatar.setImage(conversation.getOnlyOtherParticipant().avatar);
    }

    @Override
    public final int getItemCount() {
        return this.conversations.size();
    }
}
