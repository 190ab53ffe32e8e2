/*
 * A chat card for a video feed item, showing its preview image and topic tag. After inflation the
 * views are bound and the card handles its own taps; bind fills in one item, a tap hands the item
 * to VideoUtil.openVideo, and the flip button opens the share preview sheet.
 */
package flipboard.flipchat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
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
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;
import flipboard.util.VideoUtil;

public class FeedItemViewVideo extends RelativeLayout implements View.OnClickListener, FeedItemBinder {

    @Bind(R.id.topic_tag) TopicTagView topicTag;
    @Bind(R.id.image) FLImageView image;
    protected FeedItem item;
    protected Section section;

    public FeedItemViewVideo(Context context) {
        super(context);
    }

    public FeedItemViewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedItemViewVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedItemViewVideo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until this runs the @Bind fields are null; bind relies on it having happened.
        ButterKnife.bind(this);
        setOnClickListener(this);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
        topicTag.setSectionFromItem(section, item);
        image.setImage(item.getImage());
    }

    @Override
    public void onClick(View view) {
        // Shadows the field: a new Section from the item is added to the current user and its
        // remote id goes to openVideo.
        Section section = new Section(item);
        FlipboardManager.sharedInstance.currentUser.addSection(section);
        // Needs an Activity context; any other context makes this cast throw ClassCastException.
        VideoUtil.openVideo((Activity) getContext(), item, section.tocSection.remoteid, true);
    }

    @OnClick(R.id.flip_button)
    void onFlipClicked() {
        SocialHelper.showSharePreviewSheet((FlipboardActivity) getContext(), this, section, item, UsageEvent$SocialActionNavFrom.conversation);
    }
}
