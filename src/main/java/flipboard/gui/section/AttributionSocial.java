/*
 * Renders a social attribution row for a feed item: the author's name with the service name, a
 * service icon, and a row of mini like, comment and share buttons created during binding.
 * bindSection resolves the original item behind the primary item, builds only the buttons that
 * item allows, and then forces updateActions to style everything. Later updateActions calls
 * restyle the like button only when like state, like presence or inversion changed, and restyle
 * the other buttons and the title only when inversion changed. onMeasure stacks the title above
 * one button row, and onLayout places the icon, the title and then the row through the inherited
 * layoutRow.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.util.SocialHelper;

import java.util.ArrayList;

public class AttributionSocial extends AttributionBase {

    /**
     * Original item behind the bound item's primary item. bindSection sets it, and the click
     * listeners and updateActions read it, so it is null until the first bind.
     */
    FeedItem originalItem;

    public AttributionSocial(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast requires a FlipboardActivity context; inflating with any other context throws
        // ClassCastException here.
        this.activity = (FlipboardActivity) context;
        this.layoutViews = new ArrayList<>();

        // A tap anywhere on the row opens the social card for originalItem. The field is read at
        // click time, so the tap follows the most recent bind.
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                SocialHelper.openSocialCard(originalItem, section, activity, UsageEvent$SocialCardNavFrom.layout_button);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onMeasure and onLayout call into titleTextView and flipIconView without null checks, so
        // both must be found here once inflation completes.
        titleTextView = (FLTextView) findViewById(R.id.attribution_title);
        flipIconView = (FLImageView) findViewById(R.id.attribution_service_icon);
        ButterKnife.bind(this);
    }

    @Override
    public final void bindSection(Section section, final FeedItem item) {
        // observedItem keeps the item exactly as passed in, while feedItem and originalItem are
        // derived from it below; the like listener reads ad metric values from observedItem.
        observedItem = item;
        this.section = section;
        setTag(item);

        feedItem = item.getPrimaryItem();
        originalItem = feedItem.getOriginal(); // the feed item that's referenced to get images and titles
        // configService is dereferenced below without a null check, so a config must exist for the
        // original item's social service name.
        ConfigService configService = FlipboardManager.sharedInstance.getConfigService(originalItem.socialServiceName());

        String name = originalItem.getAuthorDisplayName();
        if (name != null) {
            titleTextView.setVisibility(View.VISIBLE);
            String titleFormat = getResources().getString(R.string.on_service);
            String attribution = Format.format(titleFormat, name, configService.displayName());
            SpannableString attrString = new SpannableString(attribution);
            // The bold span covers characters 0 to name.length(), so it falls on the name only
            // when the on_service format begins with the name; for "Ann" in "Ann on X" the first
            // three characters are bolded.
            attrString.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            titleTextView.setText(attrString);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        // Don't show the service icon for Google Reader
        if (!originalItem.service.equals("googlereader") && configService.icon64URL != null) {
            flipIconView.setImage(configService.icon64URL);
        } else {
            flipIconView.setVisibility(View.GONE);
        }

        // Buttons are built only for items that are not Flipboard items. Each is inflated from the
        // same mini layout, given its own id, added as a child and appended to layoutViews, which
        // onMeasure and onLayout iterate.
        if (!originalItem.isFlipboardItem()) {
            // Add like button
            if (originalItem.canLike) {
                likeButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text_mini, null);
                likeButton.setId(R.id.attribution_like_button);
                addView(likeButton);
                layoutViews.add(likeButton);
                // The tag carries originalItem, so the listener toggles the like on the original
                // rather than on the wrapper, then calls updateActions so the button shows the new
                // isLiked value.
                likeButton.setTag(originalItem);
                likeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SocialHelper.toggleLike((FeedItem) view.getTag(), activity, section, observedItem.getAdMetricValues());
                        updateActions();
                    }
                });
            }

            // Add comment button
            if (originalItem.canReply) {
                commentButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text_mini, null);
                commentButton.setId(R.id.attribution_comment_button);
                layoutViews.add(commentButton);
                commentButton.setTag(item);
                addView(commentButton);
                commentButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialHelper.openSocialCard(originalItem, section, activity, UsageEvent$SocialCardNavFrom.layout_button);
                    }
                });
            }

            if (originalItem.canShare(configService)) {
                // Add share button
                shareButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text_mini, null);
                shareButton.setId(R.id.attribution_share_button);
                addView(shareButton);
                layoutViews.add(shareButton);
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing passes the bound item, not originalItem, to the configured
                        // service.
                        SocialHelper.shareToConfiguredService(activity, section, item, UsageEvent$SocialActionNavFrom.layout);
                    }
                });
            }

            // Counts are bound from the original item's commentary only when it can be liked or
            // replied to.
            if (originalItem.canReply || originalItem.canLike) {
                bindCounts(originalItem.commentary);
            }
        }

        // Clearing initialized makes the next updateActions restyle every button and the title,
        // whatever state it cached before.
        initialized = false;
        updateActions();
    }

    @Override
    public void setInverted(boolean inverted) {
        // Restyling runs only on a real change, and only once bindSection has set originalItem,
        // because updateActions dereferences it. The background selector is set on every call.
        if (inverted != this.inverted) {
            this.inverted = inverted;
            if (originalItem != null)
                updateActions();
        }
        setBackgroundResource(inverted ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int totalHeight = 0;
        int iconWidth = flipIconView.getMeasuredWidth();
        // The title is capped at the width left after the icon and two itemSpace gaps; for example
        // w 400, icon 32 and itemSpace 10 give at most 348.
        int maxTitleWidth = w - iconWidth - itemSpace * 2;

        if (titleTextView.getVisibility() != View.GONE) {
            titleTextView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            totalHeight += titleTextView.getMeasuredHeight() + serviceIconMarginRight;
        }

        if (flipIconView.getVisibility() != View.GONE) {
            // The icon is measured as a square whose side equals the title's measured height.
            int size = titleTextView.getMeasuredHeight();
            flipIconView.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }

        int barHeight = getResources().getDimensionPixelSize(R.dimen.mini_button_height);
        // The buttons share one row, so the row is as tall as a button
        int rowHeight = 0;
        for (View v : this.layoutViews) {
            if (v.getVisibility() != View.GONE) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
                // Each visible button overwrites rowHeight. All of them are measured EXACTLY at
                // barHeight, so the row is one button tall, and rowHeight stays 0 when no button
                // is visible.
                rowHeight = v.getMeasuredHeight();
            }
        }

        setMeasuredDimension(w, totalHeight + rowHeight);
    }

    /**
     * Update depending on user's like state.
     */
    @Override
    protected final void updateActions() {
        // Missing commentary counts as no likes; likesEnabled is true only for a positive like
        // count.
        boolean likesEnabled = originalItem.commentary != null ? (originalItem.commentary.likeCount > 0) : false;
        String serviceName = originalItem.socialServiceName();
        // Falls back to the flipboard config when the original item names no social service.
        if (serviceName == null) {
            serviceName = "flipboard";
        }

        ConfigService configService = FlipboardManager.sharedInstance.getConfigService(serviceName);
        // The like button is restyled on the first pass after a bind, or when isLiked, like
        // presence or inversion differs from the cached liked, hadLikes and wasInverted values;
        // those caches are brought up to date here.
        if (!initialized || originalItem.isLiked != liked || hadLikes != likesEnabled || wasInverted != inverted) {

            liked = originalItem.isLiked;
            if (likeButton != null) {
                likeButton.updateAppearance(configService, AttributionButtonWithText$Type.like, liked, inverted);
            }
            hadLikes = likesEnabled;
        }

        // Comment, share and title styling depends only on inversion, so it is refreshed just on
        // the first pass or when inversion changed.
        if (!initialized || wasInverted != inverted) {
            if (commentButton != null) {
                commentButton.updateAppearance(configService, AttributionButtonWithText$Type.comment, false, inverted);
            }

            if (shareButton != null) {
                shareButton.updateAppearance(configService, AttributionButtonWithText$Type.share, false, inverted);
            }

            titleTextView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
        }
        // Recording the state last means both checks above always compare against the previous
        // call.
        initialized = true;
        wasInverted = inverted;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx, cy;
        // serviceIconMarginRight serves as both the left and the top inset. cx moves past the icon
        // only when the icon is visible, one more margin separates icon and title, and the button
        // row starts under the title at the title's x.
        cy = cx = serviceIconMarginRight;
        if (flipIconView.getVisibility() != View.GONE) {
            cx = cx + flipIconView.getMeasuredWidth();
        }
        flipIconView.layout(serviceIconMarginRight, cy, cx, cy + flipIconView.getMeasuredHeight());

        cx = cx + serviceIconMarginRight;
        titleTextView.layout(cx,
                cy,
                cx + titleTextView.getMeasuredWidth(),
                cy + titleTextView.getMeasuredHeight());

        layoutRow(cx, cy + titleTextView.getMeasuredHeight(), this.layoutViews);
    }
}
