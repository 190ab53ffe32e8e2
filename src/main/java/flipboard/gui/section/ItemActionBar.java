/*
 * Lays out and drives the action row under a feed item: a container of flip, share, like and
 * comment buttons, a topic tag sized to the width the buttons leave, and a line of like, comment
 * and reflip counts at the bottom. bindItem picks the visible buttons and topic tag from the
 * item's flags and service, then colors them; setInverted recolors everything for the inverted
 * scheme. While attached and the item is social, the view observes the primary item's commentary,
 * and each change is reposted to refresh the counts line and button images. Taps go to
 * SocialHelper, or open the topic's section after adding it to the user's sections.
 */
package flipboard.gui.section;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

public class ItemActionBar extends FLViewGroup implements HasCommentaryItem$CommentaryChangedObserver {

    @Bind(R.id.item_action_bar_flip_button)
    public FLChameleonImageView flipButton;

    @Bind(R.id.item_action_bar_share_button)
    FLChameleonImageView shareButton;

    @Bind(R.id.item_action_bar_like_button) public FLChameleonImageView likeButton;

    @Bind(R.id.item_action_bar_comment_button) public FLChameleonImageView commentButton;

    @Bind(R.id.item_action_bar_topic_tag) public FLTextView relatedTopic;

    @Bind(R.id.item_action_bar_topic_underline) View topicTagUnderlineView;

    @Bind(R.id.item_action_bar_activity_text) FLTextView activityText;

    @Bind(R.id.item_action_bar_button_container) LinearLayout actionItemsContainer;

    @Bind(R.id.item_action_bar_topic_tag_container) LinearLayout underlinedTopicTagContainer;

    /**
     * Set by bindItem and read by the click handlers and the attach, detach and update code, so
     * those paths assume bindItem ran first.
     */
    private FeedItem feedItem;
    private Section section;
    private FeedSectionLink topicSectionLink;
    /**
     * Decides whether attaching and detaching register and remove this view as a commentary
     * observer on the primary item.
     */
    private boolean hasSocialItem;
    /**
     * Chooses the color scheme for buttons, topic tag and activity text; only setInverted changes
     * it.
     */
    private boolean inverted;
    /**
     * While null, which it is before the first bindItem, updateButtonImages does nothing.
     */
    private ConfigService configService;

    public ItemActionBar(Context context) {
        super(context);
        setupViews();
    }

    public ItemActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public ItemActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    /**
     * The ViewStub chosen by CoverHelper.showBylines must be inflated before ButterKnife.bind,
     * because the binder looks up the topic tag views by id and fails on a required one that is
     * absent.
     */
    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_action_bar, this);
        ((ViewStub)findViewById(CoverHelper.showBylines ? R.id.topic_tag_red_view_stub : R.id.topic_tag_view_stub)).inflate();
        ButterKnife.bind(this);
    }

    /**
     * The activity text and button container are measured against the parent's specs, and the
     * topic tag then gets exactly the width left over. With a width of 400 and a container 150
     * wide including margins, the tag is measured at exactly 250.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int availableWidth = width;

        measureChildView(activityText, widthMeasureSpec, heightMeasureSpec);

        measureChildView(actionItemsContainer, widthMeasureSpec, heightMeasureSpec);
        availableWidth -= getOuterWidth(actionItemsContainer);

        int topicTagOuterHeight;
        int tagWidthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
        if (CoverHelper.showBylines) {
            measureChildView(underlinedTopicTagContainer, tagWidthMeasureSpec, heightMeasureSpec);
            topicTagOuterHeight = getOuterHeight(underlinedTopicTagContainer);
        } else {
            measureChildView(relatedTopic, tagWidthMeasureSpec, heightMeasureSpec);
            topicTagOuterHeight = getOuterHeight(relatedTopic);
        }

        // The height is the taller of the tag row and the button row, plus the activity text and
        // the vertical padding. For example, a 40 tag, 48 buttons, 20 text and 8+8 padding give
        // 124.
        setMeasuredDimension(width, Math.max(topicTagOuterHeight, getOuterHeight(actionItemsContainer)) + getOuterHeight(activityText) + getPaddingBottom() + getPaddingTop());
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int lineLeft = getPaddingLeft();
        int lineRight = right - left - getPaddingRight();

        int bottomBarHeight = 0;
        int lineBottom = bottom - top - getPaddingBottom();
        int actionItemsBottom;

        // bottom line with comment row / activity text
        bottomBarHeight = layoutVerticalBottom(activityText, lineBottom - bottomBarHeight, lineLeft, lineRight, 5);
        actionItemsBottom = lineBottom - bottomBarHeight;
        layoutVerticalBottom(actionItemsContainer, actionItemsBottom, lineLeft, lineRight, 5);

        // The topic tag goes at the left padding, inside the band between the top padding and the
        // bottom of the button row.
        if (CoverHelper.showBylines) {
            layoutHorizontalCenter(underlinedTopicTagContainer, lineLeft, getPaddingTop(), actionItemsBottom);
        } else {
            layoutHorizontalCenter(relatedTopic, lineLeft, getPaddingTop(), actionItemsBottom);
        }
    }

    public void setInverted(boolean isInverted) {
        // Work happens only on a real change, so repeated calls with the same value do nothing.
        if (isInverted != inverted) {
            inverted = isInverted;
            updateButtonImages();
            updateTopicTagColors();
            activityText.setTextColor(getResources().getColor(isInverted ? R.color.white_70 : R.color.grey_text_attribution));
        }
    }

    public final void bindItem(Section section, FeedItem feedItem) {
        // An item with no social service name is treated as a "flipboard" item for the config
        // lookup and button visibility.
        String service = feedItem.socialServiceName();
        if (service == null) {
            service = "flipboard";
        }

        configService = FlipboardManager.sharedInstance.getConfigService(service);
        flipButton.setTag(feedItem);

        if (service.equals("flipboard")) {
            likeButton.setVisibility(VISIBLE);
            commentButton.setVisibility(VISIBLE);
        } else {
            likeButton.setVisibility(GONE);
            commentButton.setVisibility(GONE);
        }

        if (!feedItem.canShareLink) {
            flipButton.setVisibility(GONE);
        } else {
            flipButton.setVisibility(VISIBLE);
            if (CoverHelper.showBylines) {
                shareButton.setVisibility(VISIBLE);
            }
        }

       // These checks run after the service check, so they can only hide the like and comment
       // buttons, never show them.
       if (!feedItem.canLike) {
            likeButton.setVisibility(GONE);
        }

        if (!feedItem.canReply) {
            commentButton.setVisibility(GONE);
        }

        // Both fields must be set before updateButtonImages, which reads the primary item's liked
        // state from feedItem.
        this.feedItem = feedItem;
        this.section = section;

        updateButtonImages();
        updateTopicTagColors();

        // When the item has no section links, the topic tag is hidden.
        if (this.feedItem.sectionLinks != null && !this.feedItem.sectionLinks.isEmpty()) {
            topicSectionLink = this.feedItem.getTopicSectionLink();
            int goneIfNoTopic = GONE;
            if (topicSectionLink != null && !TextUtils.isEmpty(topicSectionLink.title)) {
                goneIfNoTopic = VISIBLE;
                relatedTopic.setText(topicSectionLink.title);
            }
            relatedTopic.setVisibility(goneIfNoTopic);
            if (CoverHelper.showBylines) {
                topicTagUnderlineView.setVisibility(goneIfNoTopic);
            }
        } else {
            // Cleared so a view that is bound again does not keep the previous item's topic link.
            topicSectionLink = null;
            relatedTopic.setVisibility(GONE);
            if (CoverHelper.showBylines) {
                topicTagUnderlineView.setVisibility(GONE);
            }
        }

        String service2 = feedItem.getPrimaryItem().service;
        // The primary item counts as social when it has a Flipboard social id or its own service
        // is "flipboard", whatever the outer item's service name is.
        hasSocialItem = feedItem.getPrimaryItem().flipboardSocialId != null ||
                (service2 != null && service2.equals("flipboard"));

        if (hasSocialItem) {
            // This fills the counts line at once. The observer itself is registered only in
            // onAttachedToWindow.
            updateCommentary(feedItem.getPrimaryItem());
        }
    }

    @Override protected void onAttachedToWindow() {
        // The refresh after registering picks up count changes made while the view was detached
        // and unobserved.
        super.onAttachedToWindow();
        if (hasSocialItem) {
            feedItem.getPrimaryItem().addObserver(this);
            updateCommentary(feedItem.getPrimaryItem());
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hasSocialItem) {
            feedItem.getPrimaryItem().removeObserver(this);
        }
    }

    @Override public void onCommentaryChanged(final HasCommentaryItem item) {
        // The refresh is handed to FlipboardManager.post rather than run inline. It also redraws
        // the button images so the like button follows the item's liked state.
        FlipboardManager.sharedInstance.post(new Runnable() {
            @Override public void run() {
                updateCommentary(item);
                updateButtonImages();
            }
        });
    }

    /**
     * Builds up to three count phrases (likes, comments, reflips) and joins them with the
     * separator resource. Zero counts are left out, so likes 1, comments 0 and reflips 3 give two
     * phrases. With no phrases the text is hidden and the bottom padding becomes item_space; when
     * the text shows, the bottom padding drops to 0.
     */
    private void updateCommentary(HasCommentaryItem item) {
        String activity = null;

        if (item.commentary != null) {
            List<String> parts = new ArrayList<>(3);
            String part;

            part = formatCount(item.commentary.likeCount, R.string.liked_this_inline_n_person_format, R.string.liked_this_inline_n_people_format);
            if (part != null) {
                parts.add(part);
            }

            part = formatCount(item.commentary.commentCount, R.string.comment_single_inline_format, R.string.comments_multiple_inline_format);
            if (part != null) {
                parts.add(part);
            }

            part = formatCount(item.commentary.shareCount, R.string.reflip_single_inline_format, R.string.reflips_multiple_inline_format);
            if (part != null) {
                parts.add(part);
            }

            if (!parts.isEmpty()) {
                activity = Format.join(getResources().getString(R.string.attribution_inline_activity_separator), parts);
            }
        }

        if (activity == null) {
            activityText.setVisibility(GONE);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.item_space));
        } else {
            activityText.setVisibility(VISIBLE);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
        }

        // With no activity this sets null text on the now-hidden view.
        activityText.setText(activity);
    }

    /**
     * Returns null for a count of zero or less, the singular format for exactly 1, and the plural
     * format for anything else, each filled with the count. For example, 2 uses the plural format.
     */
    private String formatCount(int count, int singularRes, int pluralRes) {
        String result = null;
        if (count > 0) {
            result = Format.format(count == 1 ? getResources().getString(singularRes) : getResources().getString(pluralRes), count);
        }
        return result;
    }

    private void updateTopicTagColors() {
        // Inverted always wins and gives white. Otherwise byline mode uses the cover accent color
        // and the plain mode uses the topic tag color.
        int colorRes = inverted ? R.color.white : (CoverHelper.showBylines ? CoverHelper.accentColorRes : R.color.topic_tag_text);
        int color = getResources().getColor(colorRes);

        relatedTopic.setTextColor(color);

        // Byline mode colors the separate underline view, using half-white when inverted; plain
        // mode draws the border as the tag's own background selector.
        if (CoverHelper.showBylines) {
            int underlineColor = color;

            if (inverted) {
                underlineColor = getResources().getColor(R.color.white_50);
            }

            topicTagUnderlineView.setBackgroundColor(underlineColor);
        } else {
            relatedTopic.setBackgroundResource(inverted ? R.drawable.topic_tag_border_light_selector : CoverHelper.tagBorderRes);
        }
    }

    private void updateButtonImages() {
        // Does nothing until bindItem has fetched a config service.
        if (configService != null) {
            if (CoverHelper.showBylines) {
                shareButton.setImageResource(R.drawable.actionbar_share);
                FlipboardUtil.styleAttributionView(shareButton, inverted, false);

                likeButton.setImageResource(R.drawable.actionbar_like_heart);
                commentButton.setImageResource(R.drawable.actionbar_comment);
                flipButton.setImageResource(R.drawable.action_flip_button);
                // In byline mode the flip button is tinted directly with white or the accent color
                // instead of going through styleAttributionView.
                flipButton.setDefaultColorResource((inverted ? R.color.white : CoverHelper.accentColorRes));
            } else {
                likeButton.setImageResource(R.drawable.actionbar_like_heart);
                commentButton.setImageResource(R.drawable.action_comment);
                flipButton.setImageResource(R.drawable.action_flip);

                FlipboardUtil.styleAttributionView(flipButton, inverted, false);
            }
            // Only the like button gets the liked state, so it needs feedItem to be set.
            FlipboardUtil.styleAttributionView(likeButton, inverted, feedItem.getPrimaryItem().isLiked());
            FlipboardUtil.styleAttributionView(commentButton, inverted, false);
        }
    }

    @OnClick(R.id.item_action_bar_share_button) public void onShareClicked() {
        // The view's context must be a FlipboardActivity, otherwise this cast throws.
        FlipboardActivity context = (FlipboardActivity) getContext();

        SocialHelper.showShareOptions(feedItem, section, UsageEvent$SocialActionNavFrom.layout, context);
    }

    @OnClick(R.id.item_action_bar_like_button) public void onSocialLikeClick() {
        HintManager.instance.logHintAction("likeButtonTapped");

        FlipboardActivity context = (FlipboardActivity) getContext();

        // The like toggles on the primary item, not the outer feed item, and passes along the
        // item's ad metric values.
        SocialHelper.toggleLike(feedItem.getPrimaryItem(), context, section,
                feedItem.getAdMetricValues());
    }

    /**
     * Both the comment button and the counts line open the item's social card.
     */
    @OnClick({R.id.item_action_bar_comment_button, R.id.item_action_bar_activity_text}) public void onSocialCommentClick() {
        HintManager.instance.logHintAction("commentButtonTapped");

        FlipboardActivity context = (FlipboardActivity) getContext();

        SocialHelper.openSocialCard(feedItem, section, context,
                UsageEvent$SocialCardNavFrom.layout_button);
    }

    @OnClick({R.id.item_action_bar_topic_tag_container, R.id.item_action_bar_topic_tag}) public void onTopicTagClick() {
        HintManager.instance.logHintAction("topicButtonTapped");

        // Uses the link that bindItem stored; the tag is visible only when bindItem found a topic
        // link with a title.
        Section section = new Section(this.topicSectionLink);
        Bundle args = new Bundle();
        args.putString("source", UsageEvent$SectionNavFrom.topic_tag.name());

        // add the topic section to the user's sections if it isn't there yet
        if (FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(section.tocSection.remoteid) == null) {
            FlipboardManager.sharedInstance.currentUser.addSection(section);
        }

        FlipboardActivity context = (FlipboardActivity) getContext();
        context.startActivity(section.createLaunchIntent(context, args));
    }

}
