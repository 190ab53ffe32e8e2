/*
 * Arranges one feed post card on a phone inside a caller-supplied ViewGroup, placing a title,
 * excerpt, image, image credit, three attribution views and an action bar in one of five
 * arrangements. The caller must run bindViews, then setItem, before the container measures:
 * bindViews finds the child views and creates the service info bar, small attribution and action
 * bar detached from the container, and setItem fills them from a FeedItem and wires the click
 * handlers. onMeasure attaches or detaches the optional bars by available space, subtracts their
 * heights, picks the arrangement once through chooseLayout, then sizes the image, title and
 * excerpt for it. onLayout positions every child from those measured sizes, and the layout,
 * layoutSet and imageWidth fields carry decisions from one pass to the next.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.abtest.AbTestManager;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageViewGroup;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.AttributionPublisher;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.util.SocialHelper;

import java.util.Collections;
import java.util.List;

public class PostItemPhone implements View.OnClickListener, View.OnLongClickListener, ItemViewLayout {
    /**
     * Null until setLayout runs; onMeasure fills it on its first pass unless a caller set it
     * first.
     */
    public PostItemPhone.Layout layout;
    /**
     * True once setLayout has run, which stops onMeasure from choosing again, so later passes keep
     * the same arrangement even if the size changes.
     */
    public boolean layoutSet;
    public FLStaticTextView excerptView;
    public FLImageViewGroup imageView;
    FeedItem feedItem;
    FLStaticTextView titleView;
    /**
     * The only field filled by ButterKnife.bind; it stays in the container unless onMeasure
     * detaches it for lack of height.
     */
    @Bind(R.id.item_post_publisher) public AttributionPublisher publisherAttribution;
    FLLabelTextView imageAttributionView;
    /**
     * Created in bindViews with no parent; attachView and detachView move it in and out of
     * containerView, and getParent() != null is read everywhere as "shown in this pass".
     */
    AttributionSmall smallAttribution;
    AttributionServiceInfo serviceInfoAttribution;
    View gradientView;
    View gradientTopHalfView;
    ItemActionBar actionBar;
    /**
     * Pixel size of item_space_mini, the unit gap between children; the gradients use multiples of
     * it.
     */
    private int spacing;
    private boolean showTopics;
    /**
     * Set only in setItem, when the item has an image and an image credit; it decides whether the
     * credit is measured and laid out.
     */
    private boolean hasImageAttribution;
    /**
     * Adds the action bar height to the service info bar's top and to the FULL_BLEED top gradient,
     * and is passed to chooseLayout as its forceFullBleed argument.
     */
    private boolean actionBarInline;
    /**
     * When true, setItem asks for up to four croppable images, IMAGE_TOP reserves 100dp below the
     * image, and chooseLayout receives it as forceImageTop.
     */
    private boolean multiImage = false;
    /**
     * Zero means no width is fixed yet; the IMAGE_RIGHT and IMAGE_RIGHT_FULL_HEIGHT passes store
     * the measured image width here, and a nonzero value then wins over the computed width so the
     * image keeps one width across passes.
     */
    private int imageWidth = 0;
    Section section;
    /**
     * Null when the container is in edit mode; otherwise the context must be a FlipboardActivity,
     * or the cast throws ClassCastException.
     */
    final FlipboardActivity activity;
    public final ViewGroup containerView;

    /**
     * NO_IMAGE is text only; FULL_BLEED draws the image over the whole card with the title on a
     * gradient near its bottom; IMAGE_TOP stacks a full-width image above the text; IMAGE_RIGHT
     * puts the image at the right below the title, with the excerpt wrapping around it;
     * IMAGE_RIGHT_FULL_HEIGHT puts the image at the right from the title's top, with all text in
     * the column to its left.
     */
    public enum Layout {
        NO_IMAGE, FULL_BLEED, IMAGE_TOP, IMAGE_RIGHT, IMAGE_RIGHT_FULL_HEIGHT
    }

    public PostItemPhone(Context context, ViewGroup container) {
        if (container.isInEditMode()) {
            activity = null;
        } else {
            activity = (FlipboardActivity) context;
        }
        containerView = container;
        spacing = context.getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    }

    @Override
    public void onClick(View view) {
        // setItem passes this object to imageView.setImages, so a click there is forwarded as a
        // click on the whole card.
        containerView.performClick();
    }

    @Override
    public boolean onLongClick(View view) {
        return containerView.performLongClick();
    }

    /**
     * Must run before setItem and before any measure pass, since all later methods dereference
     * these fields without null checks.
     */
    @Override
    public final void bindViews() {
        titleView = (FLStaticTextView) containerView.findViewById(R.id.title);
        excerptView = (FLStaticTextView) containerView.findViewById(R.id.excerpt);
        imageView = (FLImageViewGroup) containerView.findViewById(R.id.image);
        gradientView = containerView.findViewById(R.id.gradient);
        gradientTopHalfView = containerView.findViewById(R.id.gradient_top_half);
        imageAttributionView = (FLLabelTextView) containerView.findViewById(R.id.post_image_attribution);
        // Inflated with a null parent, so these two views and the action bar are not yet children
        // of the container; onMeasure attaches them.
        serviceInfoAttribution = (AttributionServiceInfo) View.inflate(activity, R.layout.attribution_item_phone, null);
        smallAttribution = (AttributionSmall) View.inflate(activity, R.layout.attribution_item_small, null);
        actionBar = new ItemActionBar(activity);

        // ButterKnife's required-view lookup throws if item_post_publisher is missing from the
        // container.
        ButterKnife.bind(this, containerView);
    }

    @Override
    public final void setActionBarInline(boolean inline) {
        this.actionBarInline = inline;
    }

    @Override
    public final void setShowTopics(boolean showTopics) {
        this.showTopics = showTopics;
    }

    @Override
    public final void setMultiImage(boolean isMagazineView) {
        this.multiImage = isMagazineView;
    }

    @Override
    public final void setItem(final Section section, final FeedItem feedItem) {
        this.feedItem = feedItem;
        this.section = section;

        // Add the title
        String title = feedItem.getStrippedTitle();
        // A null stripped title hides the title view, and the layout code checks that visibility
        // before placing it.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Add the excerpt view
        feedItem.getPrimaryItem().getOriginal();
        String excerpt = feedItem.getStrippedExcerptText();
        String text = excerpt == null ? feedItem.getPrimaryItem().getStrippedText() : excerpt;
        // The excerpt view is hidden only when both the stripped excerpt and the primary item's
        // stripped text are null.
        if (text != null) {
            excerpt = feedItem.getStrippedExcerptText();
            excerptView.setTextAndLanguage(excerpt, feedItem.language);
        } else {
            excerptView.setVisibility(View.GONE);
        }

        // Add the image view
        if (feedItem.hasImage()) {
            // Add an image attribution view
            if (feedItem.imageAttribution != null) {
                hasImageAttribution = true;
                // The credit is shown in upper case.
                imageAttributionView.setText(feedItem.imageAttribution.toUpperCase());
                imageAttributionView.setVisibility(View.VISIBLE);
            }
            List<Image> imageList;
            // Magazine-style items ask for up to four croppable images; otherwise the single cover
            // image is wrapped in a one-element list.
            if (multiImage) {
                imageList = feedItem.getCroppableImages(4);
            } else {
                imageList = Collections.singletonList(feedItem.getImage());
            }
            // Skips setImages when the croppable list comes back empty.
            if (imageList.size() > 0) {
                imageView.setImages(imageList, this, this);
            }
        } else {
            // updateLayout later sets the image view VISIBLE again for any arrangement other than
            // NO_IMAGE.
            imageView.setVisibility(View.GONE);
        }

        // Both attribution views are bound here even though onMeasure may leave them detached.
        smallAttribution.bindSection(section, feedItem);
        serviceInfoAttribution.bindSection(section, feedItem);
        if (!feedItem.hideCaretIcon) {
            serviceInfoAttribution.setCaretEnabled(true);
        }
        actionBar.bindItem(section, feedItem);

        // Tapping the small attribution opens the social card for whatever item and section the
        // fields hold at tap time.
        smallAttribution.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SocialHelper.openSocialCard(PostItemPhone.this.feedItem, PostItemPhone.this.section, activity,
                        UsageEvent$SocialCardNavFrom.layout_button);
            }
        });

        // Set the text in the large attribution view
        publisherAttribution.bindSection(section, feedItem);
        // This reads the bar's own visibility flag, not whether it is attached; onMeasure decides
        // attachment later.
        if (serviceInfoAttribution.getVisibility() == View.VISIBLE && !feedItem.hideTimelineDate()) {
            // Time is shown with the service info attribution. Hide in publisher attribution.
            publisherAttribution.setTimeSpanVisible(false);
        }

        // The small attribution and the action bar each must contain a view with id
        // item_action_bar_flip_button, otherwise findViewById returns null and setOnClickListener
        // throws NullPointerException; both buttons open the same share preview sheet.
        for (View parentView : new View[] {smallAttribution, actionBar}) {
            parentView.findViewById(R.id.item_action_bar_flip_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    SocialHelper.showSharePreviewSheet((FlipboardActivity) containerView.getContext(), containerView, section, feedItem,
                            UsageEvent$SocialActionNavFrom.layout);
                }
            });
        }
    }

    @Override
    public final FeedItem getItem() {
        return this.feedItem;
    }

    @Override
    public final int getImageWidth() {
        return imageWidth;
    }

    @Override
    public final void setImageWidth(int w) {
        // A nonzero value here makes the next IMAGE_RIGHT or IMAGE_RIGHT_FULL_HEIGHT pass use this
        // width instead of computing one.
        imageWidth = w;
    }

    @Override
    public final PostItemPhone.Layout getLayout() {
        return layout;
    }

    /**
     * Touches child views through updateLayout, so bindViews must have run first.
     */
    public final void setLayout(PostItemPhone.Layout newLayout) {
        layout = newLayout;
        layoutSet = true;
        updateLayout();
    }

    private void updateLayout() {
        // FULL_BLEED shows the bottom gradient, hides the excerpt, inverts visible bars and turns
        // the title white; every other arrangement gets the gradient hidden and a black title.
        gradientView.setVisibility(layout == Layout.FULL_BLEED ? View.VISIBLE : View.GONE);
        excerptView.setVisibility(layout == Layout.FULL_BLEED? View.GONE : View.VISIBLE);
        // Only bars whose visibility flag is VISIBLE are inverted; the action bar follows the
        // service info bar's visibility, not its own.
        if (smallAttribution.getVisibility() == View.VISIBLE) {
            smallAttribution.setInverted(layout == Layout.FULL_BLEED);
        }
        if (serviceInfoAttribution.getVisibility() == View.VISIBLE) {
            serviceInfoAttribution.setInverted(layout == Layout.FULL_BLEED);
            actionBar.setInverted(layout == Layout.FULL_BLEED);
        }

        titleView.setTextColor(layout == Layout.FULL_BLEED ? containerView.getResources().getColor(R.color.white) : containerView.getResources().getColor(R.color.black));

        // Any arrangement other than IMAGE_RIGHT clears the excerpt's wrap block; IMAGE_RIGHT
        // takes the else branch and hides the image credit.
        if (layout != Layout.IMAGE_RIGHT) {
            excerptView.setBlock(null, 0, 0);
        } else if (layout != Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            imageAttributionView.setVisibility(View.GONE);
        }
        imageView.setVisibility(layout != Layout.NO_IMAGE ? View.VISIBLE : View.GONE);

        // Asks for a new measure and layout pass so the new visibilities take effect.
        containerView.requestLayout();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Image coverImage = feedItem.getImage();
        int coverImageWidth = coverImage != null ? coverImage.original_width : 0;
        int coverImageHeight = coverImage != null ? coverImage.original_height : 0;

        int libraryWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int libraryHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Content size inside the padding; for example a 1080 by 1600 pixel spec with 24 pixels of
        // padding on every side gives dWidth 1032 and dHeight 1552.
        int dWidth = libraryWidth - containerView.getPaddingLeft() - containerView.getPaddingRight();
        int dHeight = libraryHeight - containerView.getPaddingTop() - containerView.getPaddingBottom();
        int remainingHeight = libraryHeight;

        float density = activity.getResources().getDisplayMetrics().density;
        float dpVerticalSpace = dHeight;
        float dpHorizontalSpace = dWidth;
        // Converts the content size to dp; at density 3.0, 1032 pixels become 344dp.
        if (density > 0.0F) {
            dpVerticalSpace /= density;
            dpHorizontalSpace /= density;
        }
        int screenHeightDp = (int)(libraryHeight / density);
        // Needs the full height in dp to exceed AbTestManager.getPageSize() and the content width
        // to exceed 300dp; 1600 pixels at density 3.0 is 533dp.
        boolean wideHeight = screenHeightDp > AbTestManager.getPageSize() && dpHorizontalSpace > 300.0F;

        // Items whose service field equals this string get the service info bar attached whatever
        // the space.
        boolean factiva = "factiva".equals(feedItem.service);
        // Always attach the service info attribution when there is enough vertical space or for factiva items
        if (wideHeight || factiva) {
            attachView(serviceInfoAttribution);

        } else if (feedItem.hideCaretIcon || layout != Layout.IMAGE_TOP) {
            detachView(serviceInfoAttribution);
        } else {
            attachView(serviceInfoAttribution);
            serviceInfoAttribution.collapse();
        }

        // The publisher attribution is not touched in this branch, so it keeps whatever attachment
        // an earlier pass left.
        if (wideHeight) {
            attachView(actionBar);
            detachView(smallAttribution);

        } else {

            // attach the publisher attribution and the actionBar only if there is enough vertical space
            if (dpVerticalSpace > 140.0) {
                attachView(publisherAttribution);
                attachView(actionBar);
            } else {
                detachView(actionBar);
                detachView(publisherAttribution);

                AttributionSmall atributionSmall = smallAttribution;
                // The small attribution is attached only when one of its title, topic tag or flip
                // button is visible, so it takes no height when it would be empty.
                boolean atributionSmallVisible = atributionSmall.titleTextView.getVisibility() == View.VISIBLE
                        || atributionSmall.topicTagView.getVisibility() == View.VISIBLE
                        || atributionSmall.flipButton.getVisibility() == View.VISIBLE;
                if (atributionSmallVisible) {
                    attachView(smallAttribution);
                } else {
                    detachView(smallAttribution);
                }
            }
        }

        // Measure the large attribution
        if (publisherAttribution.getParent() != null) {
            // Measured at the exact content width; its height plus one spacing comes off the
            // remaining height.
            publisherAttribution.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dHeight, View.MeasureSpec.AT_MOST));
            remainingHeight -= publisherAttribution.getMeasuredHeight() + spacing;
        }

        // Measure the small attribution
        if (smallAttribution.getParent() != null) {
            // The bars are measured at the full width including padding, since onLayout places
            // them from x = 0.
            smallAttribution.measure(View.MeasureSpec.makeMeasureSpec(libraryWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dHeight, View.MeasureSpec.AT_MOST));
            remainingHeight -= smallAttribution.getMeasuredHeight();
        }

        // Measure the service info attribution
        if (serviceInfoAttribution.getParent() != null) {
            serviceInfoAttribution.measure(View.MeasureSpec.makeMeasureSpec(libraryWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dHeight, View.MeasureSpec.AT_MOST));

            // In IMAGE_TOP a bar with only hidden content is drawn over the image's top, so its
            // height is not subtracted; instead it is inverted and a top gradient two spacings
            // taller than the bar is sized behind it.
            if (layout == Layout.IMAGE_TOP && serviceInfoAttribution.hasOnlyHiddenContent()) {
                // Image top: measure the gradient top half with extra spacing
                serviceInfoAttribution.setInverted(true);
                gradientTopHalfView.setVisibility(View.VISIBLE);
                gradientTopHalfView.measure(View.MeasureSpec.makeMeasureSpec(libraryWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(serviceInfoAttribution.getMeasuredHeight() + spacing * 2, View.MeasureSpec.EXACTLY));
            } else {
                remainingHeight -= serviceInfoAttribution.getMeasuredHeight();
            }
        }

        // Measure the action bar
        if (actionBar.getParent() != null) {
            actionBar.measure(View.MeasureSpec.makeMeasureSpec(libraryWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dHeight, View.MeasureSpec.AT_MOST));
            remainingHeight -= actionBar.getMeasuredHeight();
        }

        // Choose the layout from the remaining height, which may be 0 or negative.
        if (!layoutSet) {
            this.setLayout(PostItemPhone.chooseLayout(dWidth, remainingHeight, feedItem, actionBarInline, showTopics, multiImage));
            this.updateLayout();
        }

        // Forces the inverted style on every attached bar, since attachment may have changed since
        // updateLayout ran.
        if (layout == PostItemPhone.Layout.FULL_BLEED) {
            gradientView.setVisibility(View.VISIBLE);
            if (smallAttribution.getParent() != null) {
                smallAttribution.setInverted(true);
            }
            if (serviceInfoAttribution.getParent() != null) {
                serviceInfoAttribution.setInverted(true);
            }
            if (actionBar.getParent() != null) {
                actionBar.setInverted(true);
            }
            titleView.setTextColor(containerView.getResources().getColor(R.color.white));
        }

        // These two arrangements lay text out from the top padding, so it comes off here, clamped
        // at zero.
        if (layout == PostItemPhone.Layout.NO_IMAGE || layout == PostItemPhone.Layout.IMAGE_RIGHT) {
            remainingHeight = Math.max(0, remainingHeight - containerView.getPaddingTop());
        }

        // Measure the image
        if (coverImageWidth > 0 && layout == Layout.IMAGE_TOP) {
            // Measure the image attribution
            if (hasImageAttribution) {
                // The credit gets at most half of what is left; with 900 pixels left and a 40
                // pixel credit the image may use 860.
                imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight/2, View.MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - imageAttributionView.getMeasuredHeight());
            }

            int imageSizeIncludingStripHeight = remainingHeight;
            // At density 3.0 the reserve is 300 pixels taken from the image's height limit.
            if (multiImage) {
                // Leave 100dp of room when showing multiple images
                imageSizeIncludingStripHeight -= (int) (100 * density);
            }

            // Measure the cover image
            imageView.measure(View.MeasureSpec.makeMeasureSpec(libraryWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(imageSizeIncludingStripHeight, View.MeasureSpec.AT_MOST));

            // If the image attribution is too wide, remeasure it
            if (imageAttributionView.getMeasuredWidth() > imageView.getMeasuredWidth()) {
                // Shrinks the credit to the image's width, keeping its height exactly.
                imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(imageAttributionView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }

            remainingHeight = Math.max(0, remainingHeight - imageView.getMeasuredHeight());
        }

        // Measure the title
        int titleLength = feedItem.title != null ? feedItem.title.length() : 0;
        float remainingHeightDp = dpVerticalSpace;
        float imageHeightDp = 0;
        if (layout == Layout.IMAGE_TOP) {
            imageHeightDp = imageView.getMeasuredHeight() / density;
        }
        remainingHeightDp -= imageHeightDp;
        if (layout != Layout.NO_IMAGE && (dpHorizontalSpace < 300.0F || remainingHeightDp < 130.0F)) {
            titleView.setTextSize(0, activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_extra_small));
        } else if (dpHorizontalSpace < 300.0F || dpVerticalSpace < 250.0F || titleLength > 100) {
            titleView.setTextSize(0, activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_small));
        } else if (dpHorizontalSpace > 500.0F && dpVerticalSpace > 250.0F && titleLength < 60) {
            titleView.setTextSize(0, activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_large));
        } else {
            titleView.setTextSize(0, activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_normal));
        }

        if (layout == PostItemPhone.Layout.FULL_BLEED) {
            // Measure the image
            imageView.measure(View.MeasureSpec.makeMeasureSpec(libraryWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(libraryHeight, View.MeasureSpec.EXACTLY));

            // Measure the image gradient top half
            int offset = 0;
            if (serviceInfoAttribution.getParent() != null) {
                offset += serviceInfoAttribution.getMeasuredHeight();
                if (actionBarInline) {
                    offset += containerView.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
                }
            }
            if (offset > 0) {
                offset += spacing * 6;
                gradientTopHalfView.setVisibility(View.VISIBLE);
                gradientTopHalfView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(offset, View.MeasureSpec.EXACTLY));
            } else {
                gradientTopHalfView.setVisibility(View.GONE);
            }

            // Continue to measure the title
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - titleView.getMeasuredHeight());
            }

            // The bottom gradient is tall enough for the title, six spacings and any attached
            // small attribution and action bar, so that text sits on the darkened area.
            int gradientMinimumHeight = titleView.getMeasuredHeight() + spacing * 6;
            if (smallAttribution.getParent() != null) {
                gradientMinimumHeight += smallAttribution.getMeasuredHeight();
            }
            if (actionBar.getParent() != null) {
                gradientMinimumHeight += actionBar.getMeasuredHeight();
            }
            gradientView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(gradientMinimumHeight, View.MeasureSpec.EXACTLY));
        } else if (titleView.getVisibility() == View.VISIBLE && layout != Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            titleView.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
            remainingHeight = Math.max(0, remainingHeight - titleView.getMeasuredHeight());
        }

        remainingHeight = Math.max(0, remainingHeight - spacing);

        // Starts from half the content width and the cover's aspect ratio: 1032 pixels give 516,
        // and an 800 by 600 cover gives a 387 pixel height. Another spacing comes off what is
        // left.
        if (layout == PostItemPhone.Layout.IMAGE_RIGHT) {
            int halfImageWidth = dWidth / 2;
            int Imageheight = halfImageWidth * coverImageHeight / coverImageWidth;
            remainingHeight = Math.max(0, remainingHeight - spacing);

            // If that height does not fit, the width is scaled to the height left: with 300 pixels
            // left, 300 * 800 / 600 = 400 pixels wide; a stored imageWidth replaces it.
            if (Imageheight > remainingHeight) {
                halfImageWidth = remainingHeight * coverImageWidth / coverImageHeight;
                halfImageWidth = imageWidth != 0 ? imageWidth : halfImageWidth;

                // An image of 100 pixels or less wide is measured as 0 by 0.
                if (halfImageWidth > 100) {
                    int attributionHeight = 0;

                    // Measure the attribution
                    if (hasImageAttribution) {
                        imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(halfImageWidth, View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                        attributionHeight = imageAttributionView.getMeasuredHeight();
                    }

                    // The image takes exactly the height left minus the credit, and its width is
                    // stored so later passes reuse it.
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(halfImageWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(remainingHeight - attributionHeight, View.MeasureSpec.EXACTLY));
                    imageWidth = imageView.getMeasuredWidth();
                } else {
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                }
            } else {
                // The image fits: its width is at most half the content width, or exactly the
                // stored width when one exists, while its height is exactly the computed height
                // minus any credit.
                int heightSpec1 = View.MeasureSpec.AT_MOST;
                if (imageWidth != 0) {
                    halfImageWidth = imageWidth;
                    heightSpec1 = View.MeasureSpec.EXACTLY;
                }

                // Measure the attribution
                if (hasImageAttribution) {
                    imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(halfImageWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(Imageheight, View.MeasureSpec.AT_MOST));
                }

                imageView.measure(View.MeasureSpec.makeMeasureSpec(halfImageWidth, heightSpec1),
                        View.MeasureSpec.makeMeasureSpec(hasImageAttribution ? Imageheight - imageAttributionView.getMeasuredHeight() : Imageheight, View.MeasureSpec.EXACTLY));
                imageWidth = imageView.getMeasuredWidth();

                // If the image attribution is too wide, remeasure it
                if (hasImageAttribution && imageAttributionView.getMeasuredWidth() > imageView.getMeasuredWidth()) {
                    imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(Imageheight, View.MeasureSpec.AT_MOST));
                }
            }

            // Let the excerpt wrap around the image at the top right
            if (excerptView.getVisibility() == View.VISIBLE) {
                int offsetY = imageView.getMeasuredHeight() + spacing;
                if (hasImageAttribution) {
                    offsetY += imageAttributionView.getMeasuredHeight();
                }
                if (publisherAttribution.getParent() != null) {
                    offsetY -= publisherAttribution.getMeasuredHeight() + spacing;
                }
                excerptView.setBlock(flipboard.gui.FLStaticTextView$BlockType.TOP_RIGHT, dWidth - imageView.getMeasuredWidth() - spacing, offsetY);
                excerptView.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - excerptView.getMeasuredHeight());
            }

            // Measure the attribution
            if (layout == PostItemPhone.Layout.IMAGE_RIGHT && publisherAttribution.getParent() != null) {
                // Narrows the publisher attribution to the width left of the image minus three
                // spacings, keeping its height, so it does not run under the image.
                publisherAttribution.measure(View.MeasureSpec.makeMeasureSpec(libraryWidth - imageView.getMeasuredWidth() - (spacing * 3), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(publisherAttribution.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }

        } else {
            // The image spans the content height minus every attached bar; an exact-height spec is
            // used.
            if (layout == PostItemPhone.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                // Minus the heights of the various top/bottom bars attached to this view
                if (smallAttribution.getParent() != null) {
                    dHeight -= smallAttribution.getMeasuredHeight();
                }
                if (serviceInfoAttribution.getParent() != null) {
                    dHeight -= serviceInfoAttribution.getMeasuredHeight();
                }
                if (actionBar.getParent() != null) {
                    dHeight -= actionBar.getMeasuredHeight();
                }

                // Limit the image to 2/5 of the available width
                Image coverImage2 = feedItem.getImage();
                // Width follows the cover's aspect at that height and is capped at 2/5 of the
                // content width: a 600 by 800 cover at 1000 pixels wants 750, and 1032 * 2 / 5 =
                // 412 wins. A stored imageWidth replaces both.
                int desiredImageWidth = coverImage2.original_width * dHeight / coverImage2.original_height;
                desiredImageWidth = Math.min(desiredImageWidth, dWidth * 2 / 5);
                int heightSpec2 = View.MeasureSpec.AT_MOST;
                if (imageWidth != 0) {
                    desiredImageWidth = imageWidth;
                    heightSpec2 = View.MeasureSpec.EXACTLY;
                }
                // At 100 pixels or less the image collapses to zero height.
                if (desiredImageWidth > 100) {
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(desiredImageWidth, heightSpec2), View.MeasureSpec.makeMeasureSpec(dHeight, View.MeasureSpec.EXACTLY));
                } else {
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(0, heightSpec2), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                }
                imageWidth = imageView.getMeasuredWidth();

                if ((int) (dpHorizontalSpace - imageWidth - spacing) < 300 || remainingHeightDp < 130.0F) {
                    titleView.setTextSize(0, activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_extra_small));
                }

                // Let the text wrap to the left of the image
                dWidth = dWidth - imageView.getMeasuredWidth() - spacing;

                // Measure the title
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                    remainingHeight = Math.max(0, remainingHeight - titleView.getMeasuredHeight());
                }

                // Measure the attribution
                if (publisherAttribution.getParent() != null) {
                    // Narrowed like in IMAGE_RIGHT, to the width left of the image minus three
                    // spacings.
                    publisherAttribution.measure(View.MeasureSpec.makeMeasureSpec(libraryWidth - imageWidth - (spacing * 3), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(publisherAttribution.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                }
            }

            remainingHeight = Math.max(0, remainingHeight - spacing);

            // Measure the excerpt
            if (excerptView.getVisibility() == View.VISIBLE) {
                // AT_MOST lets a short excerpt take less than the height left.
                excerptView.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
            }
        }
    }

    @Override
    public final void onLayout(int left, int top, int right, int bottom) {
        int libraryWidth = right - left;
        int libraryHeight = bottom - top;
        int leftOffset = containerView.getPaddingLeft();
        int topOffset = containerView.getPaddingTop();

        int rightOffset = libraryHeight;
        // The small attribution sits on the bottom edge; with a 1600 pixel container and a 100
        // pixel bar, rightOffset becomes 1500.
        if (smallAttribution.getParent() != null) {
            rightOffset -= smallAttribution.getMeasuredHeight();
            smallAttribution.layout(0, rightOffset, smallAttribution.getMeasuredWidth(), libraryHeight);
        }

        // The service info bar starts at the top, pushed down by the action bar height when the
        // action bar is inline.
        if (serviceInfoAttribution.getVisibility() != View.GONE) {
            top = 0;
            if (actionBarInline) {
                top += containerView.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            }
            serviceInfoAttribution.layout(0, top, serviceInfoAttribution.getMeasuredWidth(), top + serviceInfoAttribution.getMeasuredHeight());
        }

        if (actionBar.getVisibility() != View.GONE) {
            // The action bar's top goes above any small attribution: 1500 - 144 gives 1356.
            rightOffset -= actionBar.getMeasuredHeight();
            actionBar.layout(0, rightOffset, actionBar.getMeasuredWidth(), libraryHeight);
        }

        // IMAGE_TOP stacks from y = 0: the service info bar unless it has only hidden content, the
        // full-width image, the right-aligned credit, a spacing, then title, publisher attribution
        // and excerpt each followed by a spacing.
        if (layout == PostItemPhone.Layout.IMAGE_TOP) {
            topOffset = 0;
            if (serviceInfoAttribution.getParent() != null && !serviceInfoAttribution.hasOnlyHiddenContent()) {
                topOffset += serviceInfoAttribution.getMeasuredHeight();
            }

            if (gradientTopHalfView.getVisibility() != View.GONE) {
                gradientTopHalfView.layout(0, 0, gradientTopHalfView.getMeasuredWidth(), gradientTopHalfView.getMeasuredHeight());
            }
            imageView.layout(0, topOffset, 0 + imageView.getMeasuredWidth(), topOffset + imageView.getMeasuredHeight());

            topOffset += imageView.getMeasuredHeight();

            if (hasImageAttribution) {
                // Align the image attribution with the right edge of the image, below it
                int leftPos = 0 + imageView.getMeasuredWidth() - imageAttributionView.getMeasuredWidth() - containerView.getPaddingLeft();
                imageAttributionView.layout(leftPos, topOffset, leftPos + imageAttributionView.getMeasuredWidth(), topOffset + imageAttributionView.getMeasuredHeight());
                topOffset += imageAttributionView.getMeasuredHeight();
            }


            topOffset += spacing;
            leftOffset = containerView.getPaddingLeft();

            if (this.titleView.getVisibility() == View.VISIBLE) {
                titleView.layout(leftOffset, topOffset, leftOffset + titleView.getMeasuredWidth(), topOffset + titleView.getMeasuredHeight());
                topOffset += titleView.getMeasuredHeight() + spacing;
            }

            if (publisherAttribution.getParent() != null) {
                publisherAttribution.layout(leftOffset, topOffset, leftOffset + publisherAttribution.getMeasuredWidth(), topOffset + publisherAttribution.getMeasuredHeight());
                topOffset += publisherAttribution.getMeasuredHeight() + spacing;
            }

            if (excerptView.getVisibility() == View.VISIBLE) {
                int excerptWidth = excerptView.getMeasuredWidth();
                excerptView.layout(leftOffset, topOffset, leftOffset + excerptWidth, topOffset + excerptView.getMeasuredHeight());
                topOffset += excerptView.getMeasuredHeight() + spacing;
            }

        } else if (layout == PostItemPhone.Layout.FULL_BLEED) {
            // The image fills the card from 0,0, and the bottom gradient is anchored to the
            // image's bottom edge.
            imageView.layout(0, 0, 0 + imageView.getMeasuredWidth(), 0 + imageView.getMeasuredHeight());
            if (gradientTopHalfView.getVisibility() != View.GONE) {
                gradientTopHalfView.layout(0, 0, gradientTopHalfView.getMeasuredWidth(), gradientTopHalfView.getMeasuredHeight());
            }
            int imageBottom = imageView.getMeasuredHeight();
            int gradientHeight = gradientView.getMeasuredHeight();
            gradientView.layout(0, imageBottom - gradientHeight, 0 + imageView.getMeasuredWidth(), imageBottom);
            topOffset = imageBottom - spacing;
            leftOffset = containerView.getPaddingLeft();

            if (hasImageAttribution) {
                int imageAttribOffsetX = imageView.getMeasuredWidth() + leftOffset - imageAttributionView.getMeasuredWidth();
                imageAttributionView.layout(imageAttribOffsetX, topOffset, imageAttribOffsetX + imageAttributionView.getMeasuredWidth(), topOffset + imageAttributionView.getMeasuredHeight());
                topOffset -= imageAttributionView.getMeasuredHeight();
            }

            if (titleView.getVisibility() == View.VISIBLE) {
                // The title sits one spacing above the topmost bottom bar: with rightOffset 1356,
                // spacing 12 and a 200 pixel title it starts at 1144; with a non-compact small
                // attribution attached it sits just above the credit position instead.
                int titleY = rightOffset - spacing - titleView.getMeasuredHeight();
                if (smallAttribution.getParent() != null && !smallAttribution.compact) {
                    titleY = topOffset - titleView.getMeasuredHeight();
                }
                titleView.layout(leftOffset, titleY, leftOffset + titleView.getMeasuredWidth(), titleY + titleView.getMeasuredHeight());
            }

            topOffset += imageView.getMeasuredHeight();

        } else if (layout == PostItemPhone.Layout.IMAGE_RIGHT || layout == PostItemPhone.Layout.NO_IMAGE) {
            // Text starts below any attached service info bar.
            if (serviceInfoAttribution.getParent() != null) {
                topOffset += serviceInfoAttribution.getMeasuredHeight();
            }

            leftOffset = containerView.getPaddingLeft();

            if (titleView.getVisibility() != View.GONE) {
                titleView.layout(leftOffset, topOffset, leftOffset + titleView.getMeasuredWidth(), topOffset + titleView.getMeasuredHeight());
                topOffset += titleView.getMeasuredHeight() + spacing;
            }

            if (imageView.getVisibility() != View.GONE) {
                // The image is right-aligned one spacing from the right edge and starts just below
                // the title, level with the publisher attribution; the excerpt wraps around it
                // through the block set in onMeasure.
                int imageLeft = libraryWidth - spacing - imageView.getMeasuredWidth();
                imageView.layout(imageLeft, topOffset, imageLeft + imageView.getMeasuredWidth(), topOffset + imageView.getMeasuredHeight());
                int imageBottom = imageView.getBottom();

                if (imageAttributionView.getVisibility() != View.GONE) {
                    int attributionTop = imageBottom + spacing;
                    // The credit sits one spacing below the image, left-aligned with it.
                    imageAttributionView.layout(imageLeft, attributionTop, imageLeft + imageAttributionView.getMeasuredWidth(), attributionTop + imageAttributionView.getMeasuredHeight());
                }
            }

            leftOffset = containerView.getPaddingLeft();
            if (publisherAttribution.getParent() != null) {
                publisherAttribution.layout(leftOffset, topOffset, leftOffset + publisherAttribution.getMeasuredWidth(), topOffset + publisherAttribution.getMeasuredHeight());
                topOffset += publisherAttribution.getMeasuredHeight() + spacing;
            }

            excerptView.layout(leftOffset, topOffset, leftOffset + excerptView.getMeasuredWidth(), topOffset + excerptView.getMeasuredHeight());

        } else if (layout == PostItemPhone.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            if (serviceInfoAttribution.getParent() != null) {
                topOffset += serviceInfoAttribution.getMeasuredHeight();
            }

            // The image ends one spacing from the right edge, in the container's own coordinates.
            rightOffset = libraryWidth - spacing;
            // Image and title share the same top, and the title, publisher attribution and excerpt
            // run down the column to the image's left.
            leftOffset = rightOffset - imageView.getMeasuredWidth();
            int bottom1 = topOffset + imageView.getMeasuredHeight();
            imageView.layout(leftOffset, topOffset, rightOffset, bottom1);
            leftOffset = containerView.getPaddingLeft();
            titleView.layout(leftOffset, topOffset, leftOffset + titleView.getMeasuredWidth(), topOffset + titleView.getMeasuredHeight());

            topOffset += titleView.getMeasuredHeight() + spacing;
            if (publisherAttribution.getParent() != null) {
                publisherAttribution.layout(leftOffset, topOffset, leftOffset + publisherAttribution.getMeasuredWidth(), topOffset + publisherAttribution.getMeasuredHeight());
                topOffset += publisherAttribution.getMeasuredHeight() + spacing;
            }

            bottom1 = topOffset + excerptView.getMeasuredHeight();
            excerptView.layout(leftOffset, topOffset, leftOffset + excerptView.getMeasuredWidth(), bottom1);
        }

    }

    @Override
    public final void scheduleInlineHints() {
        FlipboardManager.sharedInstance.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (actionBar != null && actionBar.isShown()) {
                    ItemActionBar bar = actionBar;
                    // topic button
                    HintManager.instance.tryShowHint(bar.relatedTopic, "topicButtonInlineActionHint", null);

                    // collect button
                    if (HintManager.SESSION_CAP_DEFAULT > 0) {
                        HintManager.instance.tryShowHint(bar.flipButton, "collectButtonInlineActionHint", null);
                        if (HintManager.SESSION_CAP_DEFAULT > 1) {
                            HintManager.instance.tryShowHint(bar.flipButton, "collectButtonInlineActionHint2", null);
                        }
                    }

                    // like
                    HintManager.instance.tryShowHint(bar.likeButton, "likeButtonInlineActionHint", null);
                    // comment
                    HintManager.instance.tryShowHint(bar.commentButton, "commentButtonInlineActionHint", null);
                }

                if (serviceInfoAttribution.getVisibility() == View.VISIBLE) {
                    serviceInfoAttribution.showInlineHints();
                }
            }
        }, 500L);

    }

    public static PostItemPhone.Layout chooseLayout(int libraryWidth, int libraryHeight, FeedItem item, boolean forceFullBleed, boolean allowFullBleed, boolean forceImageTop) {
        // Uses the application's display density, so it can run without an instance. Checks run in
        // order: forceImageTop, forceFullBleed, no image, too little area, missing image size,
        // then the size rules. At 344 by 400dp the area is 137600, above 21000; 150 by 139dp gives
        // 20850 and NO_IMAGE.
        float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
        int horizontalDp = (int)(libraryWidth / density);
        int verticalDp = (int)(libraryHeight / density);

        PostItemPhone.Layout layout;
        if (forceImageTop) {
            layout = PostItemPhone.Layout.IMAGE_TOP;
        } else if (forceFullBleed) {
            layout = PostItemPhone.Layout.FULL_BLEED;
        } else if (!item.hasImage()) {
            layout = PostItemPhone.Layout.NO_IMAGE;
        } else if (libraryWidth == 0 || libraryHeight == 0 || horizontalDp * verticalDp < 21000) {
            layout = PostItemPhone.Layout.NO_IMAGE;
        } else {

            Image coverImage = item.getImage();
            int coverImageWidth = coverImage != null? coverImage.original_width: 0;
            int coverImageHeight = coverImage != null? coverImage.original_height: 0;

            if (coverImageWidth != 0 && coverImageHeight != 0) {
                // Fitted height is the cover's height when scaled to the full width: 600 / 800 *
                // 1032 = 774 pixels, 258dp at density 3.0, which is 0.645 of 400dp, so not full
                // bleed.
                float fittedImageHeight = coverImageHeight / (float)coverImageWidth * libraryWidth;
                float fittedImageHeightDp = fittedImageHeight / density;
                // image width compared with the available width divided by 1.3
                boolean isWide = coverImageWidth > horizontalDp / 1.3;
                if (allowFullBleed && fittedImageHeightDp / verticalDp > 0.8 && isWide && !coverImage.isGraphic()) {
                    layout = PostItemPhone.Layout.FULL_BLEED;
                } else {
                    // Height left under the fitted image in dp, (1200 - 774) / 3 = 142, is
                    // compared with a title estimate of 0, 40 or 80dp by title length.
                    int remainingHeight = (int) ((libraryHeight - fittedImageHeight) / density);
                    int titleHeight = 0;
                    if (item.getStrippedTitle() != null) {
                        if (item.getStrippedTitle().length() > 3) {
                            titleHeight += 40;
                        }
                        if (item.getStrippedTitle().length() > 40) {
                            titleHeight += 40;
                        }
                    }

                    // In the example 142 > 80, the cover is landscape and wide, so IMAGE_TOP wins.
                    if (remainingHeight > titleHeight && coverImageWidth > coverImageHeight && isWide) {
                        layout = PostItemPhone.Layout.IMAGE_TOP;
                    } else if (verticalDp < 180 || (coverImageWidth / (float)coverImageHeight * verticalDp / horizontalDp <= 0.5F)) {
                        layout = PostItemPhone.Layout.IMAGE_RIGHT_FULL_HEIGHT;
                    } else {
                        layout = PostItemPhone.Layout.IMAGE_RIGHT;
                    }
                }
            } else {
                layout = PostItemPhone.Layout.NO_IMAGE;
            }
        }

        return layout;
    }

    private void attachView(View view) {
        // Adds only when detached, so repeated measure passes never add the same view twice.
        if (view.getParent() == null) {
            containerView.addView(view);
        }
    }

    private void detachView(View view) {
        // Removes only when this view has a parent; it assumes that parent is containerView.
        if (view.getParent() != null) {
            containerView.removeView(view);
        }
    }
}
