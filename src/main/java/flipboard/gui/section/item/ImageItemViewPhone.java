/*
 * Lays out a phone feed card for one item: an image, a title, a header attribution at the top, and
 * bars at the bottom (either the small attribution or the action bar, plus an optional social
 * attribution). bindSection fills the children from a Section and FeedItem. onMeasure uses the
 * width in dp to choose the compact or wide bar set, decides whether text is overlaid on a
 * full-size image, and sizes the gradients. onLayout reads that overlayText decision to either
 * fill the view with the image or center it, and stacks the bars up from the bottom. bindSection
 * must run before the first measure, because onMeasure reads the item's image, and each measure
 * must precede its layout.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.AttributionSocial;
import flipboard.gui.section.CoverHelper;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

public class ImageItemViewPhone extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, DetailItem {
    /**
     * Set on every onMeasure from the image and view aspect ratios and fullBleed. onLayout reads
     * it to choose between filling the view with the image and centering the image between header
     * and title.
     */
    private boolean overlayText;
    /**
     * Set by the caller; when true, all attribution views are inverted even when text is not
     * overlaid.
     */
    private boolean inverted;
    /**
     * Horizontal inset for the title; titleWidth subtracts it once per side.
     */
    private final int miniSpace;
    /**
     * Gap between the title's bottom and the highest bottom bar in onLayout. It is read in
     * onFinishInflate, so it is zero until inflation finishes.
     */
    private int space;
    /**
     * When true, text is always overlaid. In both passes the header and the top gradient are
     * pushed down by the action bar height.
     */
    private boolean fullBleed;

    FLImageView image;
    FLStaticTextView title;
    AttributionServiceInfo attributionInfo;
    private AttributionSmall attributionSmall;
    ImageButton videoButton;
    FeedItem item;
    Section section;

    @Bind(R.id.gradient_top)
    View topGradient;
    @Bind(R.id.gradient_bottom)
    View bottomGradient;
    @Bind(R.id.item_action_bar)
    ItemActionBar itemActionBar;
    @Bind(R.id.attribution_social)
    AttributionSocial attributionSocial;

    public ImageItemViewPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        miniSpace = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        // Image clicks and long clicks go through this view's onClick and onLongClick, so
        // listeners set on the card receive them.
        image = (FLImageView) findViewById(R.id.image);
        image.setOnClickListener(this);
        image.setOnLongClickListener(this);
        title = (FLStaticTextView) findViewById(R.id.title);
        attributionInfo = (AttributionServiceInfo) findViewById(R.id.attribution);
        attributionSmall = (AttributionSmall) findViewById(R.id.attribution_small);
        space = getResources().getDimensionPixelSize(R.dimen.item_space);
        // Fills the @Bind fields (the gradients, action bar and social attribution), which exist
        // only after inflation has added those children.
        ButterKnife.bind(this);
    }

    @Override
    public final void bindSection(final Section section, final FeedItem item) {
        this.item = item;
        this.section = section;
        // The tag lets code that holds only the View get back the bound FeedItem.
        setTag(item);

        // For video items a play button is created in code and added as an extra child. onMeasure
        // and onLayout size it and center it on the image whenever videoButton is non-null.
        if (item.isVideo()) {
            videoButton = new ImageButton(getContext());
            videoButton.setBackgroundDrawable(null);
            videoButton.setImageResource(R.drawable.audio_play_button_inverted);
            videoButton.setOnClickListener(this);
            addView(videoButton);
        }
        image.setImage(item.getImage());
        boolean isLinkType = false;
        String originalText = item.getPrimaryItem().getPlainText();
        String titleText = item.getStrippedTitle();
        // The title counts as a duplicate of the body only when the primary item's plain text
        // equals the stripped title exactly; null plain text never matches.
        if (originalText  != null && originalText.equals(titleText)) {
            isLinkType = true;
        }

        // The title falls back from the stripped title to the cover title. It is hidden when both
        // are null or when it duplicates the body text.
        if (!isLinkType) {
            if (titleText != null) {
                title.setText(titleText);
            } else if (CoverHelper.getCoverTitle(item) != null) {
                title.setText(CoverHelper.getCoverTitle(item));
            } else {
                title.setVisibility(GONE);
            }
        } else {
            title.setVisibility(GONE);
        }
        attributionInfo.bindSection(section, item);
        // The caret is only switched on here, never off, so when hideCaretIcon is set the caret
        // keeps whatever state the view already had.
        if (!item.hideCaretIcon) {
            attributionInfo.setCaretEnabled(true);
        }
        attributionSmall.bindSection(section, item);
        itemActionBar.bindItem(section, item);
        // Social attribution is shown only for double chin items; onMeasure and onLayout skip it
        // while it is GONE.
        if (item.hasDoubleChinAttribution()) {
            attributionSocial.bindSection(section, item);
            attributionSocial.setVisibility(VISIBLE);
        } else {
            attributionSocial.setVisibility(GONE);
        }
        // Both bars get the same flip-button handler because onMeasure shows only one of them,
        // depending on width. Each bar must contain a view with this id, and the handler needs the
        // context to be a FlipboardActivity.
        for (View irv : new View[]{attributionSmall, itemActionBar}) {
            irv.findViewById(R.id.item_action_bar_flip_button).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            SocialHelper.showSharePreviewSheet(
                                    (FlipboardActivity) getContext(),
                                    ImageItemViewPhone.this,
                                    section,
                                    item,
                                    UsageEvent$SocialActionNavFrom.layout);
                        }
                    });
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setBlend(boolean b) {
        // not making any leaf-level changes here
    }

    /**
     * Takes effect at the next measure, where it is ORed with overlayText for every attribution
     * view.
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setIsFullBleed(boolean isFullBleed) {
        this.fullBleed = isFullBleed;
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        // The image handles click explicitly.
        super.setOnClickListener(clickListener);
    }

    /**
     * Checks whether the item's image aspect ratio is within 0.4 of the screen ratio after the
     * screen width and height are scaled by the multipliers; density divides both, so it does not
     * change the ratio. For a 1080x1920 screen with multipliers 1 and 1 the screen ratio is
     * 0.5625, so an image ratio of 0.75 differs by 0.1875 and matches. Returns false when there is
     * no image.
     */
    public static boolean matchesScreenAspect(FeedItem item, float multiplierX, float multiplierY) {
        Image image = item.getImage();
        if (image != null) {
            float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
            float screenWidth = ViewUtil.getScreenWidth() * multiplierX / density;
            float screenHeight = ViewUtil.getScreenHeight() * multiplierY / density;
            float viewAspectRatio = screenWidth / screenHeight;
            return Math.abs(image.aspectRatio() - viewAspectRatio) < 0.4F;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The width in dp picks the bar set. At density 3, a 720px width is 240dp, which is under
        // 300, so only the small attribution shows. A 1080px width is 360dp and shows the header
        // attribution and the action bar instead.
        int screenWidthDp = (int) (width / getResources().getDisplayMetrics().density);
        if (screenWidthDp < 300) {
            // Visibility has to be set before the measure calls below, because each child is
            // measured and counted only when it is not GONE.
            attributionInfo.setVisibility(View.GONE);
            itemActionBar.setVisibility(View.GONE);
            attributionSmall.setVisibility(View.VISIBLE);
        } else {
            attributionInfo.setVisibility(View.VISIBLE);
            itemActionBar.setVisibility(View.VISIBLE);
            attributionSmall.setVisibility(View.GONE);
        }

        int childWidthMeasureSpec;
        int childHeightMeasureSpec;

        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        int titleWidth = childWidth - miniSpace * 2;
        int titleHeight = childHeight - getPaddingBottom() * 2;

        if (attributionInfo.getVisibility() != View.GONE) {
            // Bars are measured against the full width rather than the padded child width, and
            // each may be as tall as the whole view.
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            attributionInfo.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        if (attributionSmall.getVisibility() != View.GONE) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // We want to let the child expand
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            attributionSmall.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        if (itemActionBar.getVisibility() != View.GONE) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // We want to let the child expand
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            itemActionBar.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        if (attributionSocial.getVisibility() != GONE) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            attributionSocial.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        float screenAspectRatio = (float) width / (float) height;

        final Image itemImage = item.getImage();
        if (null != itemImage) {
            float imageAspectRatio = (float) itemImage.original_width / (float) itemImage.original_height;
            // Text is overlaid when fullBleed is set, or when the image ratio exceeds the view
            // ratio by less than 0.4, so any image taller than the view qualifies. In a 1080x1920
            // view (0.5625), an 800x1200 image (0.667) is overlaid and a 1200x800 image (1.5) is
            // not.
            overlayText = fullBleed || imageAspectRatio - screenAspectRatio < 0.4F;
        } else {
            overlayText = false;
        }

        // Inverted styling applies when text sits over the image or when the caller asked for it
        // through setInverted.
        attributionInfo.setInverted(overlayText || inverted);
        attributionSmall.setInverted(overlayText || inverted);
        itemActionBar.setInverted(overlayText || inverted);
        attributionSocial.setInverted(overlayText || inverted);

        int gradientHeight = 0;
        if (overlayText) {
            // With overlay, the image fills the padded area exactly and the bars are drawn on top
            // of it.
            image.measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));

            bottomGradient.setVisibility(VISIBLE);

            // The bottom gradient has to cover every visible bottom bar; the title's height is
            // added after the title is measured below.
            if (attributionSmall.getVisibility() != View.GONE) {
                gradientHeight += attributionSmall.getMeasuredHeight();
            }

            if (itemActionBar.getVisibility() != View.GONE) {
                gradientHeight += itemActionBar.getMeasuredHeight();
            }

            if (attributionSocial.getVisibility() != GONE) {
                gradientHeight += attributionSocial.getMeasuredHeight();
            }

            if (attributionInfo.getVisibility() != View.GONE) {
                topGradient.setVisibility(VISIBLE);
                // The top gradient is 1.5 times the header height. Under fullBleed the action bar
                // height is added, matching how onLayout pushes the header down: a 100px header
                // with a 168px action bar gives 150 + 168 = 318px.
                int headerGradient = (int) (attributionInfo.getMeasuredHeight() * 1.5);
                if (fullBleed) {
                    Resources res = getResources();
                    int toolBarHeight = res.getDimensionPixelSize(R.dimen.action_bar_height);
                    headerGradient += toolBarHeight;
                }
                topGradient.measure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(headerGradient, MeasureSpec.EXACTLY));
            }
        } else {
            // The image gets the height left over by the attribution views.
            int headerHeight = 0;
            if (attributionInfo.getVisibility() != View.GONE) {
                headerHeight += attributionInfo.getMeasuredHeight();
            }
            if (attributionSmall.getVisibility() != View.GONE) {
                headerHeight +=  attributionSmall.getMeasuredHeight();
            }
            if (itemActionBar.getVisibility() != View.GONE) {
                headerHeight +=  itemActionBar.getMeasuredHeight();
            }
            if (attributionSocial.getVisibility() != GONE) {
                headerHeight +=  attributionSocial.getMeasuredHeight();
            }
            // For example, 1800px of padded height with a 120px header and a 140px action bar
            // leaves the image at most 1540px.
            image.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(childHeight - headerHeight, MeasureSpec.AT_MOST));

            // Make room for the attribution header if it is not overlaid.
            titleHeight = titleHeight - attributionInfo.getMeasuredHeight();
        }

        if (title.getVisibility() == VISIBLE) {
            title.measure(
                    MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.AT_MOST));
            gradientHeight += title.getMeasuredHeight();
        }
        if (bottomGradient.getVisibility() != GONE) {
            // The gradient is 1.5 times the summed heights of the bars and title: a 140px action
            // bar and a 120px title give 390px.
            int gradientMax = (int) (gradientHeight * 1.5);
            bottomGradient.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(gradientMax, MeasureSpec.EXACTLY));
        }

        if (videoButton != null) {
            // The play button may take any size up to the padded area; onLayout centers it on the
            // image.
            videoButton.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
        }
        // The card always takes the full size the parent offers, whatever the spec modes are.
        this.setMeasuredDimension(width, height);
    }

    /**
     * Bottom views are stacked upward from the bottom edge. The small attribution is laid out at
     * the bottom, while the header is placed at the top.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int bottomTop;

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // currentTop marks where the header attribution starts.
        int currentTop = paddingTop;

        // image with attribution overlaid at top/bottom
        if (fullBleed) {
            // When the content is top-to-bottom, always make room for the action bar.
            Resources res = getResources();
            int toolBarHeight = res.getDimensionPixelSize(R.dimen.action_bar_height);
            currentTop += toolBarHeight;
        }


        // infoMaxY is the header's bottom. It is computed even when the header is GONE and serves
        // as the upper bound for the centered image.
        int infoMaxY = currentTop + attributionInfo.getMeasuredHeight();
        if (attributionInfo.getVisibility() != View.GONE) {
            attributionInfo.layout(0, currentTop, attributionInfo.getMeasuredWidth(), infoMaxY);
        }

        // Bars stack upward from the content height, and each visible bar raises actionsMinY by
        // its own height: the small attribution is lowest, then the action bar, then the social
        // attribution.
        int actionsMinY = bottom - top - getPaddingTop() - getPaddingBottom();
        if (attributionSmall.getVisibility() != View.GONE) {
            actionsMinY -= attributionSmall.getMeasuredHeight();
            attributionSmall.layout(0, actionsMinY, attributionSmall.getMeasuredWidth(), actionsMinY + attributionSmall.getMeasuredHeight());
        }
        if (itemActionBar.getVisibility() != View.GONE) {
            actionsMinY -= itemActionBar.getMeasuredHeight();
            itemActionBar.layout(0, actionsMinY, itemActionBar.getMeasuredWidth(), actionsMinY + itemActionBar.getMeasuredHeight());
        }

        if (attributionSocial.getVisibility() != GONE) {
            actionsMinY -= attributionSocial.getMeasuredHeight();
            attributionSocial.layout(
                    0, actionsMinY,
                    attributionSocial.getMeasuredWidth(), actionsMinY + attributionSocial.getMeasuredHeight());
        }

        View positionView = title.getVisibility() == View.GONE ? null : title;
        if (positionView != null) {
            // The title sits above the highest bar, separated by space. Without a title, bottomTop
            // is the top of that bar.
            bottomTop = actionsMinY - space - positionView.getMeasuredHeight();
        } else {
            bottomTop = actionsMinY;
        }

        if (!overlayText) {
            // Image goes in the middle of the space between header and title.
            int imageTop = (bottomTop - infoMaxY) / 2 + infoMaxY - image.getMeasuredHeight() / 2;

            // Don't let the image overlap the attribution header
            imageTop = Math.max(imageTop, infoMaxY);

            image.layout(paddingLeft, imageTop, paddingLeft + image.getMeasuredWidth(), imageTop + image.getMeasuredHeight());
        } else {
            // Image just fills up the view when text is overlaid.
            image.layout(paddingLeft, paddingTop, paddingLeft + image.getMeasuredWidth(), paddingTop + image.getMeasuredHeight());
            // The top gradient is placed only in overlay mode, from the top padding edge, at the
            // height set in onMeasure.
            topGradient.layout(paddingLeft, paddingTop, paddingLeft + topGradient.getMeasuredWidth(), paddingTop + topGradient.getMeasuredHeight());
        }

        if (title.getVisibility() == VISIBLE) {
            title.layout(miniSpace, bottomTop, miniSpace + title.getMeasuredWidth(), bottomTop + title.getMeasuredHeight());
            // Text is white when the image's bottom reaches the title's top, meaning the title
            // lies over the image, and black when the title sits below it. This relies on
            // image.layout having already run in this pass.
            if (image.getBottom() >= title.getTop()) {
                title.setTextColor(getResources().getColor(R.color.white));
            } else {
                title.setTextColor(getResources().getColor(R.color.black));
            }
        }

        if (bottomGradient.getVisibility() == VISIBLE) {
            // The bottom gradient ends exactly at the image's bottom edge and extends upward by
            // its measured height.
            bottomGradient.layout(0, image.getBottom() - bottomGradient.getMeasuredHeight(), bottomGradient.getMeasuredWidth(), image.getBottom());
        }

        if (videoButton != null) {
            // Centers the button horizontally on the image's measured width starting from x 0, and
            // vertically on the middle of the image as just laid out.
            int videoButtonLeft = image.getMeasuredWidth()/2 - videoButton.getMeasuredWidth()/2;
            int videoButtonTop = image.getTop() + image.getMeasuredHeight()/2 - videoButton.getMeasuredHeight()/2;
            videoButton.layout(videoButtonLeft, videoButtonTop, videoButtonLeft + videoButton.getMeasuredWidth(), videoButtonTop + videoButton.getMeasuredHeight());
        }
    }

    /**
     * Any listener registered through setOnClickListener receives these clicks, with this card as
     * the clicked view.
     */
    @Override
    public void onClick(View v) {
        // clicks on children are forwarded to this view
        performClick();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns this card's own long-click result, so the image's long click counts as consumed
        // only if the card consumed it.
        return performLongClick();
    }

}
