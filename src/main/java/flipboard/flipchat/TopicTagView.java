/*
 * A tag that shows a feed item's topic and opens that topic's section when tapped. onFinishInflate
 * inflates the tag layout into this view and binds title, so setSectionFromItem, which shows or
 * hides the tag, relies on inflation being done first. A tap saves the topic as a hidden section
 * for the current user if they lack it, then launches it.
 */
package flipboard.flipchat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;

public class TopicTagView extends LinearLayout {

    private Section section;
    @Bind(R.id.topic_tag_title)
    FLTextView title;
    /**
     * Set by setSectionFromItem; onClick builds its Section from it, and the view is hidden
     * whenever it is null.
     */
    private FeedSectionLink topicLink;

    public TopicTagView(Context context) {
        super(context);
    }

    public TopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TopicTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.flipchat_feed_item_topic_tag, this);
        ButterKnife.bind(this);
    }

    public final void setSectionFromItem(Section section, FeedItem item) {
        this.section = section;
        topicLink = item.getTopicSectionLink();
        // A missing link or an empty title hides the tag completely, so GONE takes no space in the
        // layout.
        if (topicLink == null || TextUtils.isEmpty(topicLink.title)) {
            setVisibility(GONE);
        } else {
            title.setText(topicLink.title);
            setVisibility(VISIBLE);
        }
    }

    @OnClick(R.id.topic_tag)
    public void onClick() {
        HintManager.instance.logHintAction("topicButtonTapped");
        Section section = new Section(topicLink);
        Bundle extras = new Bundle();
        extras.putString("source", UsageEvent$SectionNavFrom.topic_tag.name());
        // The topic is added as a hidden section only when the user has no section with the same
        // remote id, which avoids duplicate entries.
        if (FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(section.tocSection.remoteid) == null) {
            FlipboardManager.sharedInstance.currentUser.addHiddenSection(section);
        }
        // The cast requires that the view sit inside a FlipboardActivity.
        FlipboardActivity activity = (FlipboardActivity) getContext();
        Intent intent = section.createLaunchIntent(activity, extras);
        activity.startActivity(intent);
    }
}
