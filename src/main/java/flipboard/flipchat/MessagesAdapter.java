/*
 * Turns a conversation's messages into RecyclerView rows of eight kinds. getItemViewType derives
 * each row's kind from its message, and onCreateViewHolder inflates the layout for that kind into
 * a text or feed item holder. onBindViewHolder then derives the kind again for the same position
 * and fills the holder. Plain messages become bubbles whose layout and link color depend on
 * whether the local participant wrote them, while feed items go to the row's item view.
 */
package flipboard.flipchat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtil;
import flipboard.util.FLTextUtil;

import java.util.ArrayList;
import java.util.List;

public final class MessagesAdapter extends RecyclerView.Adapter {
    /**
     * Fallback kind for feed items that are neither image, video, audio nor post; such rows show
     * placeholder text instead of the item.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_TEXT_TO = 1;
    private static final int TYPE_TEXT_FROM = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_IMAGE_POST = 4;
    private static final int TYPE_TEXT_POST = 5;
    private static final int TYPE_VIDEO = 6;
    private static final int TYPE_AUDIO = 7;

    private final Context context;
    private final FLConversation conversation;
    private final LayoutInflater inflater;

    /**
     * Every adapter method reads this list by position; code that changes it must call a notify
     * method so the rows follow.
     */
    List<FLMessage> messages = new ArrayList<>();

    public MessagesAdapter(Context context, FLConversation conversation) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.conversation = conversation;
        // Row ids come from getItemId, so a message keeps its row id when its position changes.
        setHasStableIds(true);
    }

    @Override
    public final int getItemViewType(int position) {
        FLMessage message = messages.get(position);
        // Messages without a feed item are split by author, and the local participant's own
        // messages get TYPE_TEXT_TO. Feed item checks run in order, so an item that is both image
        // and post becomes TYPE_IMAGE, and a post becomes TYPE_IMAGE_POST only if it has an image.
        return message.feedItem == null ?
                message.author.equals(FLParticipant.me()) ? TYPE_TEXT_TO : TYPE_TEXT_FROM :
                message.feedItem.isImage() ? TYPE_IMAGE
                        : message.feedItem.isVideo() ? TYPE_VIDEO
                        : message.feedItem.isAudio() ? TYPE_AUDIO
                        : message.feedItem.isPost() ? message.feedItem.hasImage() ? TYPE_IMAGE_POST : TYPE_TEXT_POST
                        : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TEXT:
                // Same layout as TYPE_TEXT_TO; only the text bound later differs.
                return new MessagesAdapter$TextMessageViewHolder(inflater.inflate(R.layout.conversation_text_message_to, parent, false));

            case TYPE_TEXT_TO:
                return new MessagesAdapter$TextMessageViewHolder(inflater.inflate(R.layout.conversation_text_message_to, parent, false));
            case TYPE_TEXT_FROM:
                return new MessagesAdapter$TextMessageViewHolder(inflater.inflate(R.layout.conversation_text_message_from, parent, false));

            case TYPE_IMAGE:
                return new MessagesAdapter$FeedItemViewHolder(inflater.inflate(R.layout.flipchat_feed_item_image, parent, false));
            case TYPE_IMAGE_POST:
                return new MessagesAdapter$FeedItemViewHolder(inflater.inflate(R.layout.flipchat_feed_item_image_post, parent, false));
            case TYPE_TEXT_POST:
                return new MessagesAdapter$FeedItemViewHolder(inflater.inflate(R.layout.flipchat_feed_item_text_post, parent, false));
            case TYPE_VIDEO:
                return new MessagesAdapter$FeedItemViewHolder(inflater.inflate(R.layout.flipchat_feed_item_video, parent, false));
            case TYPE_AUDIO:
                return new MessagesAdapter$FeedItemViewHolder(inflater.inflate(R.layout.flipchat_feed_item_audio, parent, false));

            default:
                return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FLMessage message = messages.get(position);
        // Derived again from the message, so it matches the holder that onCreateViewHolder made
        // for this kind.
        switch (getItemViewType(position)) {
            // Only feed items of no known kind land here.
            case TYPE_TEXT: {
                MessagesAdapter$TextMessageViewHolder textHolder = (MessagesAdapter$TextMessageViewHolder) holder;
                textHolder.content.setText("<Unsupported item type>: go bug dana about it");
                break;
            }
            case TYPE_TEXT_TO:
            case TYPE_TEXT_FROM: {
                MessagesAdapter$TextMessageViewHolder textHolder = (MessagesAdapter$TextMessageViewHolder) holder;
                // Link color for the message text: the conversation color blended with the
                // translucent_black_30 color on the user's own messages, or with the white_30
                // color on everyone else's.
                int linkColor = message.author.equals(FLParticipant.me()) ?
                        ViewUtil.blendColors(context.getResources().getColor(R.color.translucent_black_30), conversation.color) :
                        ViewUtil.blendColors(context.getResources().getColor(R.color.white_30), conversation.color);
                textHolder.content.setText(FLTextUtil.toLinkedTextWithColor(message.message, null, null, linkColor));
                break;
            }
            case TYPE_IMAGE:
            case TYPE_IMAGE_POST:
            case TYPE_TEXT_POST:
            case TYPE_VIDEO:
            case TYPE_AUDIO: {
                MessagesAdapter$FeedItemViewHolder itemHolder = (MessagesAdapter$FeedItemViewHolder) holder;
                // A fresh Section wrapping the item is built on every bind.
                itemHolder.feedItemView.bind(new Section(message.feedItem), message.feedItem);
                break;
            }
        }
    }

    @Override
    public final int getItemCount() {
        return messages.size();
    }

    @Override
    public final long getItemId(int position) {
        return messages.get(position).id.hashCode();
    }
}
