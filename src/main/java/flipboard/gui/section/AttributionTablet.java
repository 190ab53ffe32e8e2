/*
 * Renders the tablet attribution header for a feed item: avatar, author or section title, an
 * optional flipped-by line, a reshare row, a service icon, a subtitle built from time, activity
 * counts and reason, and a topic tag. bindSection chooses between the item's author section link
 * and the author of the original item. When the primary item wraps a different original, it
 * switches feedItem to that original and keeps the primary in flipItem. bindCounts builds the
 * subtitle and then calls updateActions to apply theme colors. onMeasure and onLayout place the
 * flipped line on top, the avatar beside the title, reshare row, icon and subtitle, and the topic
 * tag against the right edge.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.CoverStoryTextFormatter;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.DetailItem;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.util.FLTextUtil;
import flipboard.util.SocialHelper;
import flipboard.util.TimeFormatter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AttributionTablet extends AttributionBase implements DetailItem {
    /**
     * Retweet icon and author, built in bindSection for reshared items and passed to layoutRow in
     * that order. onLayout uses the list only while both views are visible.
     */
    private List<View> retweetViews;
    private FLLabelTextView retweetAuthor;
    private ImageView retweetIcon;
    protected FLLabelTextView topicTag;
    /**
     * Extras tagging links as magazine section links; rebuilt on each bind and passed to every
     * linked text this view creates.
     */
    private Bundle sourceExtras;
    private FLTextView subtitle;
    private FLTextView flippedTitle;
    /**
     * The primary item when it wraps a different original. bindSection sets it only in that case.
     */
    protected FeedItem flipItem;

    public AttributionTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires a FlipboardActivity context.
        activity = (FlipboardActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        serviceIconView = (FLImageView) findViewById(R.id.attribution_avatar);
        titleTextView = (FLTextView) findViewById(R.id.attribution_title);
        subtitle = (FLTextView) findViewById(R.id.attribution_subtitle);
        flippedTitle = (FLTextView) findViewById(R.id.flipped_attribution_title);
        flipIconView = (FLImageView) findViewById(R.id.attribution_service_icon);
        retweetIcon = (ImageView) findViewById(R.id.retweet_icon);
        retweetAuthor = (FLLabelTextView) findViewById(R.id.attribution_retweet_author);
        topicTag = (FLLabelTextView) findViewById(R.id.topic_tag);
        // The root tag decides the tap action. A String is opened as a URI with ACTION_VIEW. A
        // FeedItem opens a social card: on tablets as a dialog for the original of its primary
        // item, otherwise as a full card. A null tag or any other type does nothing. bindSection
        // stores the bound item as the tag.
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                Object tag = getTag();
                if (tag != null) {
                    if (tag instanceof String) {
                        final String destUrl = (String) tag;
                        Intent authorIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(destUrl));
                        getContext().startActivity(authorIntent);
                    } else if (tag instanceof FeedItem) {
                        if (FlipboardApplication.instance.tablet) {
                            SocialHelper.showSocialCardDialog(activity, section, ((FeedItem) tag).getPrimaryItem().getOriginal(), (FeedItem) tag, UsageEvent$SocialCardNavFrom.layout_button);

                        } else {
                            SocialHelper.openSocialCard((FeedItem) tag, section, (FlipboardActivity) getContext(), UsageEvent$SocialCardNavFrom.layout_button);
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void bindSection(Section section, FeedItem item) {
        observedItem = item;
        this.section = section;
        setTag(item);

        feedItem = item.getPrimaryItem();
        FeedItem originalItem = feedItem.getOriginal();
        sourceExtras = new Bundle();
        sourceExtras.putString("source", "sectionLink");
        sourceExtras.putString("linkType", "magazine");
        // if the item has an author section link, show that link as the title
        FeedSectionLink authorSectionLink = item.getAuthorSectionLink();
        // The author section link is used only when the item is its own primary item. The title
        // then shows the link title, the avatar shows the link image or is hidden, and the service
        // icon is hidden.
        if (item == feedItem && authorSectionLink != null) {
            titleTextView.setText(authorSectionLink.title);
            if (authorSectionLink.image != null) {
                serviceIconView.setVisibility(View.VISIBLE);
                serviceIconView.setImage(authorSectionLink.image);
            } else {
                serviceIconView.setVisibility(GONE);
            }
            flipIconView.setVisibility(View.GONE);
        } else {
            // From here on, feedItem is the original, so the avatar, title, icon and counts below
            // describe it, while flipItem keeps the wrapper.
            if (originalItem != feedItem) {
                flipItem = feedItem;
                feedItem = originalItem;

                // flipped by a Flipboard user
                if (flipItem.service.equals("flipboard")) {
                    flippedTitle.setVisibility(VISIBLE);

                    String authorName = flipItem.getAuthorDisplayName();
                    FeedSectionLink flippedSectionLink = flipItem.getMagazineSectionLink();
                    // The magazine is named, as a themed link, only when the current section is
                    // not that magazine; inside it, the line names just the user.
                    if (!section.matchesLink(flippedSectionLink)) {
                        String titleFormat = getResources().getString(R.string.flipped_by_user_in_magazine_tablet_format);
                        String attribution = Format.format(titleFormat, authorName, flippedSectionLink.title);
                        flippedTitle.setText(FLTextUtil.toLinkedTextForTheme(attribution, Collections.singletonList(flippedSectionLink), sourceExtras, inverted));

                    } else {
                        String titleFormat = getResources().getString(R.string.flipped_by_user_format);
                        String attribution = Format.format(titleFormat, authorName);
                        flippedTitle.setText(attribution);
                    }
                } else {
                    // reshared item: show who reshared it
                    FeedItem authorItem = item.isStatus() ? item : feedItem;
                    // For a status item the reshare author is the bound item itself; otherwise it
                    // is the original item.
                    retweetAuthor.setVisibility(View.VISIBLE);
                    retweetAuthor.setText(authorItem.getAuthorDisplayName());
                    retweetIcon.setVisibility(android.view.View.VISIBLE);
                    retweetViews = Arrays.asList(retweetIcon, retweetAuthor);
                }
            }
            // The avatar is hidden when the item has no author image or that image has no image
            // value.
            if (feedItem.authorImage != null && feedItem.authorImage.getImage() != null) {
                serviceIconView.setImage(feedItem.authorImage.getImage());
            } else {
                serviceIconView.setVisibility(GONE);
            }

            boolean setAttribution = false;
            // A flipboard item whose magazine link has a title and is not the current section gets
            // a linked "flipped into" title. Otherwise setAttribution stays false and the plain
            // author name is used.
            if ("flipboard".equals(feedItem.service)) {
                FeedSectionLink sectionLink = feedItem.getMagazineSectionLink();
                if (sectionLink != null && !section.matchesLink(sectionLink) && sectionLink.title != null) {
                    String titleFormat = getResources().getString(R.string.flipped_by_user_in_magazine_format);
                    String attribution = Format.format(titleFormat, feedItem.getAuthorDisplayName(), sectionLink.title);
                    titleTextView.setText(FLTextUtil.toLinkedTextForTheme(attribution, Collections.singletonList(sectionLink), sourceExtras, inverted));
                    setAttribution = true;
                }
            }

            if (!setAttribution) {
                titleTextView.setText(feedItem.getAuthorDisplayName());
            }

            ConfigService configService = FlipboardManager.sharedInstance.getConfigService(feedItem.service);
            // The service icon is shown only for a non-null service other than googlereader that
            // has a config with icon32URL set.
            if (feedItem.service != null && !feedItem.service.equals("googlereader") && configService != null && configService.icon32URL != null) {
                flipIconView.setImage(configService.icon32URL);
            } else {
                flipIconView.setVisibility(GONE);
            }
        }

        // Counts come from feedItem, which by now is the original whenever the primary item
        // wrapped one.
        bindCounts(feedItem.commentary);

        // Topic Menu button
        final FlipboardActivity activity = this.activity;
        SharedPreferences preferences = FlipboardManager.sharedInstance.prefs;
        // The topic tag appears only when the item has section links and its topic link has a
        // non-empty title, shown upper-cased.
        if (item.sectionLinks != null && !item.sectionLinks.isEmpty()) {
            final FeedSectionLink topicSectionLink = item.getTopicSectionLink();
            if (topicSectionLink != null && !TextUtils.isEmpty(topicSectionLink.title)) {
                topicTag.setText(topicSectionLink.title.toUpperCase());
                topicTag.setVisibility(View.VISIBLE);
                topicTag.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On tap, the topic section is added to the current user when no section
                        // with its remote id exists. It then opens with topic_tag recorded as the
                        // source.
                        HintManager.instance.logHintAction("topicButtonTapped");
                        Section topicSection = new Section(topicSectionLink);
                        Bundle extras = new Bundle();
                        extras.putString("source", UsageEvent$SectionNavFrom.topic_tag.name());
                        // add the section to the user if it isn't there yet
                        if (FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(topicSection.tocSection.remoteid) == null) {
                            FlipboardManager.sharedInstance.currentUser.addSection(topicSection);
                        }
                        Intent intent = topicSection.createLaunchIntent(activity, extras);
                        activity.startActivity(intent);
                    }
                });
            }
        }

        // Runs last, so hideAvatar overrides whatever visibility the branches above gave the
        // avatar.
        if (item.hideAvatar) {
            serviceIconView.setVisibility(GONE);
        }
    }

    @Override
    public FeedItem getItem() {
        // Returns the item as bound, not its primary or original item.
        return observedItem;
    }

    @Override
    public void setBlend(boolean floating) {
    }

    @Override
    public void setInverted(boolean inverted) {
        // Colors update only on a real change, including the span colors of the flipped title, the
        // title and the subtitle. The background selector is set on every call.
        if (inverted != this.inverted) {
            this.inverted = inverted;
            updateActions();
            flippedTitle.setSpanColors(inverted);
            titleTextView.setSpanColors(inverted);
            subtitle.setSpanColors(inverted);
        }
        setBackgroundResource(inverted ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
    }

    @Override
    protected final void bindCounts(CommentaryResult$Item userInfo) {
        FeedSectionLink sectionLink = null;
        String sectionLabel = null;

        StringBuilder builder = new StringBuilder();
        // Builds "time · counts · reason label", where each part is optional and a middle dot
        // separates the parts that are present.
        if (!observedItem.hideTimelineDate()) {
            // dateCreated is scaled by 1000L, so the product is computed in long arithmetic.
            builder.append(TimeFormatter.formatTimeAgo(getContext(), observedItem.dateCreated * 1000L).toString());
        }

        String service = CoverStoryTextFormatter.getActivityCounts(getContext(), feedItem);
        if (service != null && service.length() > 0) {
            // The dot before the counts is added only when a date was written before them.
            if (!observedItem.hideTimelineDate()) {
                builder.append(" \u00B7 ");
            }
            builder.append(service);
        }

        // A reason contributes its first section link. Its own text is the label, falling back to
        // the link's referringText below.
        if (observedItem.reason != null && observedItem.reason.sectionLinks != null && !observedItem.reason.sectionLinks.isEmpty()) {
            sectionLabel = observedItem.reason.text;
            sectionLink = observedItem.reason.sectionLinks.get(0);
        }

        // The reason is shown, as a link, only when it points to a section other than the current
        // one. Otherwise the subtitle shows just time and counts, and visibility is left unchanged
        // when the builder is empty.
        if (sectionLink != null && !section.matchesLink(sectionLink)) {
            subtitle.setVisibility(View.VISIBLE);
            if (null == sectionLabel) {
                sectionLabel = sectionLink.referringText;
            }
            builder.append(" \u00B7 ").append(sectionLabel);

            subtitle.setText(FLTextUtil.toLinkedTextForTheme(builder.toString(), Collections.singletonList(sectionLink), sourceExtras, inverted));
        } else if (builder.length() > 0) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(builder.toString());
        }

        // Called last, so colors apply after the text is set.
        updateActions();
    }

    @Override
    protected final void updateActions() {
        titleTextView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
        flippedTitle.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));

        String serviceName = feedItem.socialServiceName();
        if (serviceName == null) {
            serviceName = "flipboard";
        }

        FlipboardManager.sharedInstance.getConfigService(serviceName);
        // Inverted mode hides the topic tag.
        if (inverted) {
            topicTag.setVisibility(GONE);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int totalHeight = 0;
        int bottomPadding = 0;
        int itemWidth;
        int maxTitleWidth;

        if (serviceIconView.getVisibility() != GONE) {
            measureChild(serviceIconView);
        }
        // Content width excludes the avatar and one itemSpace gap; for example w 600, avatar 48
        // and itemSpace 12 give itemWidth 540, so the topic tag gets at most 270.
        itemWidth = w - serviceIconView.getMeasuredWidth() - itemSpace;

        // Measure the topic tag take up left half of the space it has
        if (topicTag.getVisibility() != GONE) {
            topicTag.measure(MeasureSpec.makeMeasureSpec(itemWidth / 2, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
        }

        // The title gets exactly the width the topic tag leaves; a 200-wide tag leaves 340 in the
        // example above.
        maxTitleWidth = itemWidth - topicTag.getMeasuredWidth();

        if (titleTextView.getVisibility() != GONE) {
            titleTextView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
        }

        if ((retweetIcon.getVisibility() != View.GONE) && (retweetAuthor.getVisibility() != View.GONE)) {
            // Reshare views are measured only when both are visible, each capped at the title
            // width.
            retweetIcon.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));

            retweetAuthor.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
        }

        if (flipIconView.getVisibility() != GONE) {
            measureChild(flipIconView);
        }

        if (subtitle.getVisibility() != GONE) {
            int maxSubAttributionWidth = maxTitleWidth;
            if (flipIconView.getVisibility() != GONE) {
                // When the service icon shows, the subtitle loses the icon width plus one margin,
                // because the icon sits to its left on the same line.
                maxSubAttributionWidth -= flipIconView.getMeasuredWidth() + serviceIconMarginRight;
            }
            subtitle.measure(MeasureSpec.makeMeasureSpec(maxSubAttributionWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
        }

        int titleHeight = titleTextView.getMeasuredHeight() + subtitle.getMeasuredHeight();
        int retweetHeight = Math.max(retweetAuthor.getMeasuredHeight(), retweetIcon.getMeasuredHeight());

        // Content is as tall as the avatar or as the title, subtitle and reshare row stacked,
        // whichever is larger.
        int contentHeight = Math.max(serviceIconView.getMeasuredHeight(), titleHeight + retweetHeight);
        // Padding is two margins, or three when the flipped line adds its own gap; with a margin
        // of 8 that is 16 or 24, and it is added only when content height is non-zero.
        bottomPadding = 2 * serviceIconMarginRight;

        if (flippedTitle.getVisibility() != GONE) {
            flippedTitle.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));

            contentHeight += flippedTitle.getMeasuredHeight();
            bottomPadding += serviceIconMarginRight;
        }

        if (contentHeight != 0) {
            totalHeight += bottomPadding;
        }
        totalHeight += contentHeight;

        setMeasuredDimension(w, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx;
        int cy;

        cy = 0;

        // The flipped line sits one margin below the top, and the rest starts one margin under it.
        cy += serviceIconMarginRight;
        if (flippedTitle.getVisibility() != GONE) {
            flippedTitle.layout(0,
                    cy,
                    flippedTitle.getMeasuredWidth(),
                    cy + flippedTitle.getMeasuredHeight());

            cy += flippedTitle.getMeasuredHeight() + serviceIconMarginRight;
        }

        cx = 0;
        // the topic tag is centered next to the avatar, the title stays at the top
        int topicY = cy;
        if (serviceIconView.getVisibility() != GONE) {
            // Centers the topic tag on the avatar; for example avatar 48 and tag 20 give an offset
            // of 14.
            int verticalPadding = (serviceIconView.getMeasuredHeight() - topicTag.getMeasuredHeight()) / 2;
            // The avatar's measured height is used as its horizontal extent, so it is laid out as
            // a square.
            cx += serviceIconView.getMeasuredHeight();
            serviceIconView.layout(cx - serviceIconView.getMeasuredHeight(),
                    cy,
                    cx,
                    cy + serviceIconView.getMeasuredWidth());

            cx += serviceIconMarginRight;
            topicY = cy + verticalPadding;
        }

        titleTextView.layout(cx,
                cy,
                cx + titleTextView.getMeasuredWidth(),
                cy + titleTextView.getMeasuredHeight());

        // Position topic tag to the right side
        topicTag.layout(r - l - topicTag.getMeasuredWidth(),
                topicY,
                r - l,
                topicY + topicTag.getMeasuredHeight());

        // The reshare row, then the icon and subtitle line, follow below the title at the same x.
        cy += titleTextView.getMeasuredHeight();

        int barHeight = 0;
        if (retweetIcon.getVisibility() != View.GONE && retweetAuthor.getVisibility() != View.GONE) {
            barHeight = layoutRow(cx, cy, retweetViews);
            cy += barHeight;
        }

        if (flipIconView.getVisibility() != GONE) {
            // Centers the icon against the title's height within the subtitle line.
            int verticalOffset = (titleTextView.getMeasuredHeight() - flipIconView.getMeasuredHeight()) / 2;
            flipIconView.layout(cx,
                    cy + verticalOffset,
                    cx + flipIconView.getMeasuredWidth(),
                    cy + verticalOffset + flipIconView.getMeasuredHeight());
            cx += flipIconView.getMeasuredWidth() + serviceIconMarginRight;
        }
        if (subtitle.getVisibility() != GONE) {
            subtitle.layout(cx,
                    cy,
                    cx + subtitle.getMeasuredWidth(),
                    cy + subtitle.getMeasuredHeight());
        }
    }


}
