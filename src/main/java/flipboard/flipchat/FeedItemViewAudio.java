/*
 * A chat card for an audio feed item that shows its image, its topic tag and a play or pause icon.
 * After inflation the views are bound and the whole card becomes its own click target, and bind
 * stores the section and item and draws them. While attached to a window the card listens to the
 * app's audio manager, and each message refreshes the icon from the shared player state. A tap
 * calls the player with a pause or play tag, depending on whether this item is playing, and the
 * flip button opens the share preview sheet.
 */
package flipboard.flipchat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

public class FeedItemViewAudio extends RelativeLayout implements View.OnClickListener, FeedItemBinder, MessageListener {

    @Bind(R.id.topic_tag) TopicTagView topicTag;
    @Bind(R.id.image) FLImageView image;
    @Bind(R.id.play_button) ImageView playButton;
    protected FeedItem item;
    protected Section section;

    public FeedItemViewAudio(Context context) {
        super(context);
    }

    public FeedItemViewAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedItemViewAudio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedItemViewAudio(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        setOnClickListener(this);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.section = section;
        this.item = item;

        topicTag.setSectionFromItem(section, item);
        image.setImage(item.getImage());
        // Registration happens while the card is attached to a window. Getting the app's audio
        // manager makes it, and FLAudioManager.instance, if nothing has played yet.
        FlipboardManager.sharedInstance.getAudioManager();

        updatePlayButton();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener on detach, so a detached card gets no player messages. The
        // icon is refreshed only once bind has supplied an item; a card attached before binding
        // has its icon drawn by bind instead.
        FlipboardManager.sharedInstance.getAudioManager().addListener(this);
        if (item != null) {
            updatePlayButton();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        FlipboardManager.sharedInstance.getAudioManager().removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Compares by reference, so a different FeedItem object for the same story does not count as
     * playing and its button shows the play icon.
     */
    private boolean isPlayingItem() {
        return FLAudioManager.instance.isPlaying() && FLAudioManager.instance.getCurrentItem() == item;
    }

    final void updatePlayButton() {
        if (isPlayingItem()) {
            playButton.setImageResource(R.drawable.audio_pause_white);
        } else {
            playButton.setImageResource(R.drawable.audio_play_white);
        }
    }

    @Override
    public final void onMessage(Object mediaPlayer, Object sender, Object extra) {
        // The listener call does not touch the button itself; it posts updatePlayButton through
        // the shared manager to run later.
        FlipboardManager.sharedInstance.post(new Runnable() {
            @Override
            public final void run() {
                updatePlayButton();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // If this exact item is playing, the tap goes to playSongById with the pause tag;
        // otherwise the item itself is passed to play with the conversation tag.
        if (isPlayingItem()) {
            FLAudioManager.instance.playSongById("pauseFromConversation");
        } else {
            FLAudioManager.instance.play(item, null, "playFromConversation");
        }
    }

    @OnClick(R.id.flip_button)
    void onFlipClicked() {
        // getContext must be a FlipboardActivity, or this cast throws ClassCastException.
        SocialHelper.showSharePreviewSheet((FlipboardActivity) getContext(), this, section, item, UsageEvent$SocialActionNavFrom.conversation);
    }
}
