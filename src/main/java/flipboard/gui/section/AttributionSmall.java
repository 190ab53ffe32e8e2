/*
 * Compact attribution row that shows either an author name with a service icon or a topic tag,
 * plus an optional flip button. attributionType picks the mode at bind time: "author", the
 * default, selects author mode, and any other value selects topic mode. setInverted switches the
 * text, topic tag, flip button and background colours. updateFlipButton reads the inverted field,
 * so inverted is set before it is called. Child views are bound by ButterKnife after inflation.
 */
package flipboard.gui.section;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.gui.TopicTagView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.StringUtil;
import flipboard.util.FlipboardUtil;

public class AttributionSmall extends FLRelativeLayout implements SectionChildView {
    public boolean inverted;
    /**
     * A compact attribution keeps a full bleed post's title above the bottom bars rather than just
     * above the image attribution (PostItemPhone.onLayout).
     */
    public boolean compact;
    @Bind({R.id.item_action_bar_flip_button})
    public FLChameleonImageView flipButton;
    @Bind({R.id.attribution_service_icon})
    FLImageView serviceIconImageView;
    @Bind({R.id.attribution_title})
    public FLTextView titleTextView;
    @Bind({R.id.attribution_topic_tag})
    public TopicTagView topicTagView;
    /**
     * When true, setInverted leaves the background alone; set it before setInverted for it to take
     * effect.
     */
    private boolean touchFeedbackDisabled;
    String attributionType = "author";

    public AttributionSmall(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override // flipboard.gui.section.SectionChildView
    public final void bindSection(Section section, FeedItem feedItem) {
        // The feed item is stored as the view's tag.
        setTag(feedItem);
        // Only the exact string "author" selects author mode.
        if (this.attributionType.equals("author")) {
            String authorName = CoverHelper.getAuthorName(feedItem);
            if (StringUtil.isEmpty(authorName)) {
                this.titleTextView.setVisibility(8);
            } else {
                this.titleTextView.setVisibility(0);
                this.titleTextView.setText(authorName);
            }
            this.serviceIconImageView.setVisibility(0);
            this.topicTagView.setVisibility(8);
        } else {
            this.titleTextView.setVisibility(8);
            this.serviceIconImageView.setVisibility(8);
            FeedSectionLink topicSectionLink = feedItem.getTopicSectionLink();
            // A topic link with an empty title hides the tag, just as a missing link does.
            if (topicSectionLink == null || TextUtils.isEmpty(topicSectionLink.title)) {
                this.topicTagView.setVisibility(8);
            } else {
                this.topicTagView.setVisibility(0);
                this.topicTagView.setTopic(topicSectionLink);
            }
        }
        // The flip button is only ever made visible here, on phones with magazines enabled and a
        // shareable link; this method never hides it.
        if (feedItem.canShareLink && FlipboardApplication.instance.isPhone() && !FlipboardManager.isMagazineDisabled()) {
            this.flipButton.setVisibility(0);
            updateFlipButton();
        }
    }

    public void setAttributionType(String str) {
        this.attributionType = str;
    }

    @Override // flipboard.gui.section.SectionChildView
    public void setInverted(boolean z) {
        this.inverted = z;
        this.topicTagView.setInverted(z);
        updateFlipButton();
        // The title is white on inverted backgrounds and gray otherwise.
        this.titleTextView.setTextColor(getResources().getColor(z ? R.color.white : R.color.gray));
        if (!this.touchFeedbackDisabled) {
            setBackgroundResource(z ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
        }
    }

    private void updateFlipButton() {
        // With bylines on, the flip button uses the byline drawable, tinted white when inverted or
        // with the accent colour otherwise. With bylines off, the standard flip icon is styled as
        // inactive.
        if (CoverHelper.showBylines) {
            this.flipButton.setImageResource(R.drawable.action_flip_button);
            this.flipButton.setDefaultColorResource(this.inverted ? R.color.white : CoverHelper.accentColorRes);
            return;
        }
        this.flipButton.setImageResource(R.drawable.action_flip);
        FlipboardUtil.styleAttributionView(this.flipButton, this.inverted, false);
    }

    public void setTouchFeedbackDisabled(boolean z) {
        this.touchFeedbackDisabled = z;
    }
}
