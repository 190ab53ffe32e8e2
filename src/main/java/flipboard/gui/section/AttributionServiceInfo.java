/*
 * Builds the attribution header for a feed item: avatar, author title, service icon, relative
 * time, an optional reason line with divider, magazine subtitle, status body, a retweet row, and
 * inline like, comment, share and price buttons. bindSection fills these views from the item and
 * its section, sets their visibility, and adds the inflated buttons to layoutViews.
 * socialCardMode, set before binding, lets the body show every line with links and drops some
 * buttons. onMeasure and onLayout then stack the children by hand, relying on the visibility flags
 * set during binding. Fields not declared here, such as section, feedItem, inverted and itemSpace,
 * are inherited.
 */
package flipboard.gui.section;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;
import flipboard.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AttributionServiceInfo extends AttributionBase {

    /**
     * Set only by collapse and never cleared in this class; onLayout reads it to choose the top
     * offset.
     */
    private boolean collapsed;

    private FLLabelTextView timespanText;
    private ImageView retweetIcon;
    private FLLabelTextView retweetAuthorField;
    private FLTextView statusBodyField;
    private FLTextView subtitleField;
    /**
     * The reshared original, captured when the primary item differs from its original. Once it is
     * set, bindSection shows the retweet row instead of the status body.
     */
    private FeedItem originalItem;
    /**
     * Retweet icon and author label, laid out together as one row by layoutRow in onLayout.
     */
    private List<View> retweetViews;
    /**
     * Set by updateActions for Flipboard items. bindSection reads it afterwards to hide the avatar
     * and title when every item in the section has the same author.
     */
    private boolean flipboardItemHidesActions;
    /**
     * Must be set before bindSection, which reads it throughout. When true, a tap does not open
     * the social card, comment and price buttons are skipped, and the body text is shown linked
     * and uncapped.
     */
    public boolean socialCardMode;

    public AttributionServiceInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The edit-mode preview context is not a FlipboardActivity, so the cast is skipped and
        // activity stays null.
        activity = isInEditMode() ? null : (FlipboardActivity) context;
        // Holds the inline action buttons that bindSection adds. onMeasure sizes them to the mini
        // button height, and onLayout puts them in the last row.
        layoutViews = new ArrayList<View>();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // feedItem and section are read at tap time, so the listener always acts on the
                // most recent bindSection call.
                if (!socialCardMode) {
                    SocialHelper.openSocialCard(feedItem, section, activity, UsageEvent$SocialCardNavFrom.layout_button);
                }
            }
        });
    }

    /**
     * These five fields are filled by ButterKnife.bind in onFinishInflate, so they are unusable
     * until inflation has finished.
     */
    @Bind(R.id.attribution_caret)
    public FLChameleonImageView caretIcon;

    @Bind(R.id.attribution_caret_wrapper)
    public View caretIconWrapper;

    @Bind(R.id.attribution_reason_divider)
    public View reasonDivider;

    @Bind(R.id.attribution_reason)
    public FLTextView reasonTextField;

    @Bind(R.id.attribution_status_reply)
    public FLTextView reply;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children without @Bind are looked up directly by id. Each cast assumes the layout uses
        // that exact view class, otherwise a ClassCastException is thrown.
        serviceIconView = (FLImageView) findViewById(R.id.attribution_avatar);
        titleTextView = (FLTextView) findViewById(R.id.attribution_title);
        flipIconView = (FLImageView) findViewById(R.id.attribution_service_icon);
        timespanText = (FLLabelTextView) findViewById(R.id.attribution_timespan);
        subtitleField = (FLTextView) findViewById(R.id.attribution_subtitle);
        statusBodyField = (FLTextView) findViewById(R.id.attribution_status_body);
        retweetIcon = (ImageView) findViewById(R.id.retweet_icon);
        retweetAuthorField = (FLLabelTextView) findViewById(R.id.attribution_retweet_author);

        // Must run after super.onFinishInflate so the children exist; caretIcon is used on the
        // very next line.
        ButterKnife.bind(this);
        caretIcon.setDefaultColorResource(R.color.grey_text_attribution);
        caretIconWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads section and observedItem when tapped, so the menu targets whatever
                // bindSection set last.
                FlipboardUtil.showFeedTuningMenu(section, observedItem, caretIcon);
            }
        });
    }

    @Override
    public final void bindSection(final Section section, final FeedItem item) {
        // observedItem keeps the item exactly as given and supplies the reason, ad metrics and
        // tuning menu. feedItem is its primary item and supplies the author, body and actions.
        observedItem = item;
        this.section = section;
        setTag(item);
        feedItem = item.getPrimaryItem();

        if (!item.hideTimelineDate()) {
            // dateCreated is in seconds. Multiplying by 1000L turns it into milliseconds as a
            // long, so the product cannot overflow int: 1,500,000,000 s becomes 1,500,000,000,000
            // ms.
            String time = TimeFormatter.formatRelativeTime(getContext(), item.dateCreated * 1000L).toString();
            timespanText.setText(time);
            timespanText.setVisibility(View.VISIBLE);
        } else {
            timespanText.setVisibility(View.GONE);
        }

        // Every link built below, in the reason, body and subtitle, carries this bundle as its
        // navigation source.
        Bundle navFromBundle = new Bundle();
        navFromBundle.putString("source", "sectionLink");
        navFromBundle.putString("linkType", "magazine");

        // Filled first because the no-service branch at the end checks the reason line's
        // visibility to decide whether to keep the timestamp.
        setReasonField(navFromBundle);
        if (item.hasServiceItem() || socialCardMode) {
            // service is the config for the primary item's social service and can be null. It
            // gates the service icon and is passed to canShare.
            FeedItem original = feedItem.getOriginal();
            ConfigService service = FlipboardManager.sharedInstance.getConfigService(feedItem.socialServiceName());

            titleTextView.setVisibility(View.VISIBLE);

            FeedSectionLink authorLink = item.getAuthorSectionLink();
            // The author section link's title and image are used only when the item is its own
            // primary item and has such a link. Otherwise the primary item's author name and
            // avatar are shown.
            if (item != feedItem || authorLink == null) {
                boolean isFlipboard = feedItem.service != null && feedItem.service.equals("flipboard");
                // The retweet row applies only outside social card mode, for non-Flipboard items
                // whose original differs from the primary item.
                if (!socialCardMode && original != feedItem && !isFlipboard) {
                    originalItem = original;
                    String authorDisplayName = originalItem.getAuthorDisplayName();
                    if (!TextUtils.isEmpty(authorDisplayName)) {
                        retweetAuthorField.setVisibility(View.VISIBLE);
                        retweetIcon.setVisibility(View.VISIBLE);
                        retweetAuthorField.setText(authorDisplayName);
                    } else {
                        retweetAuthorField.setVisibility(View.GONE);
                        retweetIcon.setVisibility(View.GONE);
                    }
                    retweetViews = Arrays.asList(retweetIcon, retweetAuthorField);
                    service = FlipboardManager.sharedInstance.getConfigService(feedItem.socialServiceName());
                }

                // Falls back to the bundled default avatar when the author has no image.
                if (feedItem.authorImage != null && feedItem.authorImage.getImage() != null) {
                    serviceIconView.setImage(feedItem.authorImage.getImage());
                } else {
                    serviceIconView.setBitmap(R.drawable.avatar_default);
                }
                titleTextView.setText(feedItem.getAuthorDisplayName());
                // The service badge is shown only for a known service, other than googlereader or
                // flipboard, whose config has a 32px icon URL.
                if (feedItem.service != null && !feedItem.service.equals("googlereader") && !isFlipboard && service != null && service.icon32URL != null) {
                    flipIconView.setImage(service.icon32URL);
                    flipIconView.setVisibility(View.VISIBLE);
                } else {
                    flipIconView.setVisibility(View.GONE);
                }
            } else {
                titleTextView.setText(authorLink.title);
                if (authorLink.image != null) {
                    serviceIconView.setVisibility(View.VISIBLE);
                    serviceIconView.setImage(authorLink.image);
                } else {
                    serviceIconView.setVisibility(View.GONE);
                }
                flipIconView.setVisibility(View.GONE);
            }

            // Read from the primary item, which can differ from authorLink above. The avatar
            // becomes a section link only when the link has a remoteid.
            final FeedSectionLink avatarLink = feedItem.getAuthorSectionLink();
            boolean clickableAvatar = (avatarLink != null && avatarLink.remoteid != null);
            if (clickableAvatar) {
                serviceIconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extraInfo = new Bundle();
                        extraInfo.putString("source", UsageEvent$SectionNavFrom.layout.toString());
                        SocialHelper.openSection(new Section(avatarLink), getContext(), extraInfo);
                    }
                });
            }

            // Each button is inflated without a parent, given a fixed id, added as a child, and
            // recorded in layoutViews for measuring and layout.
            if (feedItem.canLike) {
                likeButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                likeButton.setId(R.id.attribution_like_button);
                addView(likeButton);
                layoutViews.add(likeButton);
                // The like button's tag is the primary item, read back on click. The comment
                // button instead tags the outer item.
                likeButton.setTag(feedItem);
                likeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (feedItem.isFlipboardItem()) {
                            HintManager.instance.logHintAction("likeButtonTapped");
                        }
                        FeedItem item = (FeedItem) v.getTag();
                        SocialHelper.toggleLike(item, activity, section, observedItem.getAdMetricValues());
                        // Refreshes the action state right after the like toggles.
                        updateActions();
                    }
                });
            }

            if (feedItem.canReply && !socialCardMode) {
                commentButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                commentButton.setId(R.id.attribution_comment_button);
                addView(commentButton);
                layoutViews.add(commentButton);
                commentButton.setTag(item);
                commentButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (feedItem.isFlipboardItem()) {
                            HintManager.instance.logHintAction("commentButtonTapped");
                        }
                        SocialHelper.openSocialCard(feedItem, section, activity, UsageEvent$SocialCardNavFrom.layout_button);
                    }
                });
            }

            // Share availability depends on the service config resolved above, which may be null.
            if (feedItem.canShare(service)) {
                shareButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                shareButton.setId(R.id.attribution_share_button);
                addView(shareButton);
                layoutViews.add(shareButton);
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialHelper.shareToConfiguredService(activity, section, item, socialCardMode ? UsageEvent$SocialActionNavFrom.social_card : UsageEvent$SocialActionNavFrom.layout);
                    }
                });
            }

            // Uses the outer item's price. No click listener is attached here.
            if (item.itemPrice != null && !socialCardMode) {
                FLButton priceButton = (FLButton) View.inflate(activity, R.layout.price_tag, null);
                priceButton.setId(R.id.attribution_price_button);
                priceButton.setText(item.itemPrice);
                addView(priceButton);
                layoutViews.add(priceButton);
                priceButton.setTag(item);
            }

            // Counts are bound only when the item supports replies or likes.
            if (feedItem.canReply || feedItem.canLike) {
                bindCounts(feedItem.commentary);
            }

            String body = feedItem.getPlainText();
            // The body shows only when there is no reshared original and the text is non-empty;
            // otherwise both the body and the reply label are hidden.
            if (originalItem == null && body != null && body.length() > 0) {
                if (socialCardMode) {
                    // A 100000-line cap shows effectively the whole body. A later
                    // setStatusMaxLines call overrides it.
                    statusBodyField.setMaxLines(100000);
                    statusBodyField.setText(FLTextUtil.toLinkedTextForTheme(body, feedItem.sectionLinks, navFromBundle, inverted));
                } else {
                    statusBodyField.setText(body);
                }
                statusBodyField.setVisibility(View.VISIBLE);

                // The reply label appears only for Flipboard-service items, and the social card
                // check below hides it again.
                boolean showReplyText = feedItem.service != null && feedItem.service.equals("flipboard");
                reply.setVisibility(showReplyText ? View.VISIBLE : View.GONE);
            } else {
                statusBodyField.setVisibility(View.GONE);
                reply.setVisibility(View.GONE);
            }

            if (socialCardMode) {
                reply.setVisibility(View.GONE);
            }

            setSubtitle(navFromBundle);

            // updateActions has to run before the same-author check below because it is what sets
            // flipboardItemHidesActions.
            initialized = false;
            updateActions();

            // On a single-author section, a Flipboard item drops its avatar, and its title too
            // when there is no body.
            if (section.allSameAuthor && !socialCardMode && flipboardItemHidesActions) {
                serviceIconView.setVisibility(View.GONE);
                if (statusBodyField.getVisibility() == View.GONE) {
                    titleTextView.setVisibility(View.GONE);
                }

            }

            // hideAvatar overrides every avatar visibility set above.
            if (item.hideAvatar) {
                serviceIconView.setVisibility(View.GONE);
            }
        } else {
            // no service item
            serviceIconView.setVisibility(View.GONE);
            // Without a service item, the timestamp stays only if a reason line is shown, so a
            // header with neither ends up empty.
            if (reasonTextField.getVisibility() == GONE)
                timespanText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the magazine title for Flipboard items when that magazine is not the current section,
     * or always in social card mode. Social cards color it link blue, elsewhere it follows the
     * theme. The field is never hidden here.
     */
    void setSubtitle(Bundle navFromBundle) {
        if (feedItem.service != null && feedItem.service.equals("flipboard")) {
            FeedSectionLink magazineSectionLink = feedItem.getMagazineSectionLink();
            if (magazineSectionLink != null) {
                if (!section.matchesLink(magazineSectionLink) || socialCardMode) {
                    subtitleField.setVisibility(View.VISIBLE);
                    String magazineTitle = magazineSectionLink.title;
                    if (socialCardMode) {
                        subtitleField.setText(FLTextUtil.toLinkedTextWithColor(magazineTitle, Collections.singletonList(magazineSectionLink), navFromBundle, getResources().getColor(R.color.link_blue)));
                    } else {
                        subtitleField.setText(FLTextUtil.toLinkedTextForTheme(magazineTitle, Collections.singletonList(magazineSectionLink), navFromBundle, inverted));
                    }
                }
            }
        }
    }

    /**
     * Expects hasReason to mean the reason has at least one section link, since get(0) throws on
     * an empty list. The line shows only when the current section is not that link, and falls back
     * to the link's referringText when the reason text is null.
     */
    public void setReasonField(Bundle navFromBundle) {
        if (observedItem.hasReason()) {
            final String reasonText = observedItem.reason.text;
            final FeedSectionLink primarySectionLink = observedItem.reason.sectionLinks.get(0);
            if (!section.matchesLink(primarySectionLink)) {
                reasonTextField.setVisibility(View.VISIBLE);
                String text = reasonText;
                if (text == null) {
                    text = primarySectionLink.referringText;
                }
                reasonTextField.setText(FLTextUtil.toLinkedTextForTheme(text, Collections.singletonList(primarySectionLink), navFromBundle, inverted));
            }
        }
    }

    @Override
    public void setInverted(boolean activated) {
        // Recolors only when the flag changes. The background below is reset on every call.
        if (activated != inverted) {
            inverted = activated;

            updateActions();
            statusBodyField.setSpanColors(inverted);
            subtitleField.setSpanColors(inverted);
            reasonTextField.setSpanColors(inverted);

            reply.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.gray40));

            caretIcon.setDefaultColorResource(inverted ? R.color.white : R.color.grey_text_attribution);
        }
        setBackgroundResource(inverted ?
                R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);


    }

    /**
     * Flipboard items hide every inline action button and record that fact for the same-author
     * check in bindSection.
     */
    @Override
    protected final void updateActions() {
        // Runs after super.updateActions, so hiding the buttons takes effect over whatever
        // visibility the base call gives them.
        super.updateActions();

        if (feedItem.isFlipboardItem()) {
            for (View layoutView : layoutViews) {
                layoutView.setVisibility(View.GONE);
            }
            flipboardItemHidesActions = true;
        }
        // Text and divider colors follow inverted, because this also runs from setInverted and
        // after each like toggle.
        statusBodyField.setTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_black));
        timespanText.setTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_lightgray));
        reasonDivider.setBackgroundColor(getResources().getColor(inverted ? R.color.divider_color_full_bleed : R.color.content_drawer_lines));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are used, not their modes; the measured width is always w.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (serviceIconView.getVisibility() != GONE) {
            measureChild(serviceIconView);
        }
        if (flipIconView.getVisibility() != View.GONE) {
            measureChild(flipIconView);
        }

        int timespanWidth = 0;
        // Three avatar margins when the timestamp shares the row, two without it.
        int margins = serviceIconMarginRight * 3;
        if (timespanText.getVisibility() == View.GONE) {
            margins = serviceIconMarginRight * 2;
        } else {
            timespanText.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            timespanWidth = timespanText.getMeasuredWidth();
        }

        // Width left for the title column. Example: w 1000, avatar 100, service icon 30, timestamp
        // 120, itemSpace 10, margin 8 gives 1000-100-30-120-40-24 = 686. With the caret shown and
        // no divider, subtracting 48+10+8 leaves 620.
        int textWidth = w - serviceIconView.getMeasuredWidth() - flipIconView.getMeasuredWidth() - timespanWidth - itemSpace * 4 - margins;
        // The caret sits in the top row beside the title only when no divider pushes the content
        // below a reason line.
        if (reasonDivider.getVisibility() == GONE && caretIconWrapper.getVisibility() != GONE) {
            textWidth -= caretIconWrapper.getMeasuredWidth() + itemSpace + serviceIconMarginRight;
        }

        int requestedHeight = 0;
        // titles
        if (titleTextView.getVisibility() != GONE) {
            titleTextView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            requestedHeight += titleTextView.getMeasuredHeight();
        }

        if (subtitleField.getVisibility() != GONE) {
            subtitleField.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            requestedHeight += subtitleField.getMeasuredHeight();
        }
        // Measured but not added to the height: onLayout places it beside the body's last line, so
        // the body width shrinks by its width instead.
        if (reply.getVisibility() != GONE) {
            reply.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
        }
        if (statusBodyField.getVisibility() != GONE) {
            int bodyWidth = w - itemSpace;
            // With both title and subtitle shown, onLayout puts the body full width below the
            // avatar, so a gap is added. Otherwise the body is indented past the avatar.
            if (titleTextView.getVisibility() != View.GONE && subtitleField.getVisibility() != GONE) {
                requestedHeight += serviceIconMarginRight;
            } else {
                bodyWidth -= serviceIconView.getMeasuredWidth() + (itemSpace * 2);
            }
            if (reply.getVisibility() != View.GONE) {
                bodyWidth -= itemSpace + reply.getMeasuredWidth();
            }
            statusBodyField.measure(MeasureSpec.makeMeasureSpec(bodyWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            requestedHeight += statusBodyField.getMeasuredHeight();

        }

        if (retweetIcon.getVisibility() != GONE && retweetAuthorField.getVisibility() != GONE) {
            retweetIcon.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            retweetAuthorField.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            // The retweet row is as tall as the taller of its two views.
            requestedHeight += Math.max(retweetAuthorField.getMeasuredHeight(), retweetIcon.getMeasuredHeight());
        }

        if (serviceIconView.getVisibility() != GONE) {
            // Content is at least as tall as the avatar.
            requestedHeight = Math.max(serviceIconView.getMeasuredHeight(), requestedHeight);
        }

        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            // The divider shows only when something sits below the reason line. It spans w minus
            // two itemSpaces, with one itemSpace above and one below, matching onLayout.
            if (requestedHeight > 0) {
                reasonDivider.setVisibility(View.VISIBLE);
                reasonDivider.measure(MeasureSpec.makeMeasureSpec(w - (itemSpace * 2), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.search_header_divider_height), MeasureSpec.EXACTLY));
                requestedHeight += reasonDivider.getMeasuredHeight() + (itemSpace * 2);

            } else {
                reasonDivider.setVisibility(View.GONE);
            }
            requestedHeight += reasonTextField.getMeasuredHeight();
        }

        // When the timestamp is the only visible content, its height alone sets the content
        // height.
        if (requestedHeight == 0 && timespanText.getVisibility() != View.GONE) {
            requestedHeight = timespanText.getMeasuredHeight();
        }

        // icons
        if (caretIconWrapper.getVisibility() != View.GONE) {
            measureChild(caretIconWrapper);
        }

        int height = 0;
        int expectedMiniHeight = getResources().getDimensionPixelSize(R.dimen.mini_button_height);
        // layout buttons
        for (View child : layoutViews) {
            if (child.getVisibility() != View.GONE) {
                // Buttons get the fixed mini button height. height is assigned, not summed,
                // because all buttons share one row.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(expectedMiniHeight, MeasureSpec.EXACTLY));
                height = child.getMeasuredHeight();
            }
        }

        // The content is never shorter than the caret minus two itemSpaces.
        height += Math.max(requestedHeight, caretIconWrapper.getMeasuredHeight() - (itemSpace * 2));
        // Two itemSpaces of padding when any header view is showing, one otherwise.
        height += (titleTextView.getVisibility() == View.VISIBLE || subtitleField.getVisibility() == View.VISIBLE || serviceIconView.getVisibility() != View.GONE || timespanText.getVisibility() != View.GONE || caretIconWrapper.getVisibility() != GONE) ? itemSpace * 2 : itemSpace;
        setMeasuredDimension(w, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;

        // A collapsed header starts at serviceIconMarginRight instead of itemSpace.
        int lowerY = collapsed ? serviceIconMarginRight : itemSpace;
        // Used as the avatar's right edge and, plus itemSpace, as the text column's left. It
        // treats the avatar as square, as does using its measured width for its bottom below.
        int maxHeight = itemSpace + serviceIconView.getMeasuredHeight();

        // top right caret icon
        if (caretIconWrapper.getVisibility() != View.GONE) {
            // The caret is pinned to the top-right corner at y 0, regardless of the reason line.
            caretIconWrapper.layout(width - caretIconWrapper.getMeasuredWidth(),
                    0,
                    width,
                    caretIconWrapper.getMeasuredHeight());
        }

        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.layout(itemSpace, lowerY, itemSpace + reasonTextField.getMeasuredWidth(), lowerY + reasonTextField.getMeasuredHeight());
            // Content after the reason line starts one itemSpace below it, and again below the
            // divider.
            lowerY += reasonTextField.getMeasuredHeight() + itemSpace;

            if (reasonDivider.getVisibility() != View.GONE) {
                reasonDivider.layout(itemSpace, lowerY, itemSpace + reasonDivider.getMeasuredWidth(), lowerY + reasonDivider.getMeasuredHeight());
                lowerY += reasonDivider.getMeasuredHeight() + itemSpace;
            }
        }

        if (serviceIconView.getVisibility() != GONE) {
            serviceIconView.layout(itemSpace, lowerY, maxHeight, lowerY + serviceIconView.getMeasuredWidth());
        }

        boolean allHidden = true;
        for (View layoutView : layoutViews) {
            if (layoutView.getVisibility() != View.GONE) {
                allHidden = false;
                break;
            }
        }

        if (allHidden && serviceIconView.getVisibility() != View.GONE && subtitleField.getVisibility() == View.GONE && statusBodyField.getVisibility() == View.GONE && retweetIcon.getVisibility() == View.GONE) {
            // With no action buttons and no text below the title, center the title against the avatar
            lowerY += serviceIconView.getMeasuredHeight() / 2 - titleTextView.getMeasuredHeight() / 2;
        }

        // The text column starts right of the avatar, or at itemSpace when the avatar is hidden.
        int textLeft = (serviceIconView.getVisibility() != View.GONE) ? maxHeight + itemSpace : itemSpace;

        // position UI text items aligned with service icon
        int titleRight = textLeft + titleTextView.getMeasuredWidth();
        int titleBottom = lowerY + titleTextView.getMeasuredHeight();

        titleTextView.layout(
                textLeft,
                lowerY,
                titleRight,
                titleBottom
        );

        int statusRight = titleRight;
        if (flipIconView.getVisibility() != View.GONE) {
            statusRight += serviceIconMarginRight + flipIconView.getMeasuredWidth();
        }
        // center the service icon vertically against the title
        int flipIconVerticalOffset = (titleTextView.getMeasuredHeight() - flipIconView.getMeasuredHeight()) / 2;

        int statusTop = lowerY + flipIconVerticalOffset;
        flipIconView.layout(
                titleRight + serviceIconMarginRight,
                statusTop,
                statusRight,
                statusTop + flipIconView.getMeasuredHeight()
        );

        if (timespanText.getVisibility() != GONE) {
            int timespanLowerY = lowerY;
            // A reason line without a divider means nothing sits below it, so the timestamp moves
            // up to the top row at itemSpace.
            if (reasonTextField.getVisibility() != GONE && reasonDivider.getVisibility() == GONE) {
                timespanLowerY = itemSpace;
            }
            int timeSpanRight;
            // On the top row the timestamp ends left of the caret so the two don't overlap.
            if (timespanLowerY == itemSpace && caretIconWrapper.getVisibility() != GONE) {
                timeSpanRight = width - caretIconWrapper.getMeasuredWidth();
            } else {
                timeSpanRight = width - itemSpace;
            }
            timespanText.layout(
                    timeSpanRight - timespanText.getMeasuredWidth(),
                    timespanLowerY,
                    timeSpanRight,
                    timespanLowerY + timespanText.getMeasuredHeight()
            );
        }

        // The subtitle and body stack below the title, not below the timestamp or service icon.
        lowerY = titleBottom;
        if (subtitleField.getVisibility() != GONE) {
            int finalY = lowerY + subtitleField.getMeasuredHeight();
            subtitleField.layout(
                    textLeft,
                    lowerY,
                    textLeft + subtitleField.getMeasuredWidth(),
                    finalY
            );
            lowerY = finalY;
        }

        if (statusBodyField.getVisibility() != GONE) {
            int statusLeft = textLeft;
            // Matches onMeasure: with both title and subtitle, the body starts full width, at
            // least one margin below the avatar's bottom.
            if (titleTextView.getVisibility() != GONE && subtitleField.getVisibility() != GONE) {
                lowerY = Math.max(serviceIconView.getBottom() + serviceIconMarginRight, lowerY);
                statusLeft = itemSpace;
            }
            int finalY = lowerY + statusBodyField.getMeasuredHeight();
            statusBodyField.layout(
                    statusLeft,
                    lowerY,
                    statusLeft + statusBodyField.getMeasuredWidth(),
                    finalY
            );
            lowerY = finalY;
        }
        if (reply.getVisibility() != View.GONE) {
            // The reply label is bottom-aligned with the body, or with the subtitle or title when
            // the body is hidden, at the right edge.
            int replyTop = lowerY - reply.getMeasuredHeight();
            int replyRight = width - itemSpace;
            reply.layout(replyRight - reply.getMeasuredWidth(), replyTop, replyRight, lowerY);
        }

        if (retweetIcon.getVisibility() != View.GONE && retweetAuthorField.getVisibility() != View.GONE) {
            // layoutRow's return value is taken as the row height and moves lowerY down.
            int icon2height = layoutRow(textLeft, lowerY, retweetViews);
            lowerY += icon2height;
        }

        lowerY += serviceIconMarginRight;
        // The action buttons always form the last row, one margin below the content.
        layoutRow(textLeft, lowerY, layoutViews);
    }

    /**
     * The caret hint is always attempted; the like and comment hints only for Flipboard items.
     */
    public final void showInlineHints() {
        HintManager.instance.tryShowHint(caretIcon, "caret", null);
        if (feedItem.isFlipboardItem()) {
            HintManager.instance.tryShowHint(likeButton, "likeButtonInlineActionHint", null);
            HintManager.instance.tryShowHint(commentButton, "commentButtonInlineActionHint", null);
        }
    }

    public void setStatusMaxLines(int maxLines) {
        // Overrides the cap bindSection sets, so call it after binding for it to stick.
        statusBodyField.setMaxLines(maxLines);
    }

    public void setCaretEnabled(boolean enabled) {
        // Caret visibility changes the title width in onMeasure and the timestamp position in
        // onLayout.
        caretIconWrapper.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs once. setClickable is given !collapsed before the flag flips, so it passes true. Every
     * text view and the avatar are hidden, but the caret, service icon and action buttons keep
     * their visibility.
     */
    public final void collapse() {
        if (!collapsed) {
            setClickable(!collapsed);
            collapsed = true;
            int visibility = !collapsed ? View.VISIBLE : View.GONE;
            timespanText.setVisibility(visibility);
            subtitleField.setVisibility(visibility);
            statusBodyField.setVisibility(visibility);
            retweetIcon.setVisibility(visibility);
            retweetAuthorField.setVisibility(visibility);
            reasonTextField.setVisibility(visibility);
            reasonDivider.setVisibility(visibility);
            reply.setVisibility(visibility);
            serviceIconView.setVisibility(visibility);
            titleTextView.setVisibility(visibility);
        }
    }

    /**
     * Returns true when no child other than the caret wrapper and timestamp is visible, including
     * inline buttons and the service icon. With no children, it returns true.
     */
    public final boolean hasOnlyHiddenContent() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != caretIconWrapper && child != timespanText && child.getVisibility() != View.GONE) {
                return false;
            }
        }
        return true;
    }

}
