/*
 * Renders one table-of-contents tile for a section from the container's cover item. The tile is an
 * image view holding a half-height text gradient, with an optional title, an optional byline, a
 * bottom-anchored message and a border on top. bindItem takes the cover item, and showItem either
 * loads its image when the tile is in range or falls back to updateContent. updateContent paints a
 * placeholder colour, an empty-section message, or a rotating gradient with the cover title.
 * Failed downloads re-run updateContent on the UI thread, while scroll-state callbacks load the
 * image on entering range and swap in a fresh image view on leaving it.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ScrollStateListener;
import flipboard.gui.DownloadCallback;
import flipboard.gui.section.CoverHelper;
import flipboard.io.CachedBitmap;
import flipboard.io.Download$Status;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.ViewUtil;
import flipboard.util.FlipboardUtil;

public class TocTile extends ViewGroup implements ScrollStateListener, DownloadCallback {
    /**
     * Backgrounds used for tiles whose cover item has no image; the entry is picked through
     * gradientIndex.
     */
    public static final int[] GRADIENT_DRAWABLES = new int[]{R.drawable.tile_gradient_blue, R.drawable.tile_gradient_green, R.drawable.tile_gradient_teal, R.drawable.tile_gradient_purple,};
    private static final int[] GRAY_COLORS = new int[]{R.color.gray30, R.color.gray35, R.color.gray40};
    /**
     * Static, so it is shared by every TocTile, and successive tiles needing a gradient get
     * consecutive entries.
     */
    private static int gradientCounter = 0;
    protected FLStaticTextView titleView;
    protected FLStaticTextView bylineView;
    protected FLStaticTextView messageView;
    protected FLImageView imageView;
    protected View borderView;
    protected View gradientView;
    protected int placeholderColor;
    SectionTile container;
    FeedItem item;
    /**
     * Negative means not yet assigned; the index is then taken lazily from the shared counter.
     */
    protected int gradientIndex;
    /**
     * Drawable resource for the image view; a negative constructor argument is replaced by a
     * random gray colour resource.
     */
    protected int background;
    protected boolean topGradient;
    /**
     * Set true by onDraw and reset to false by any setVisibility call.
     */
    public boolean drawn;
    private boolean visible;
    private int position;
    /**
     * Starts true so that the first in-range state change loads the image; true means no image has
     * been requested since the last view swap.
     */
    private boolean cleared = true;

    TocTile(SectionTile container, int gradientIndex, int background, boolean allowPreload) {
        // Delegates with topGradient set to true, so the gradient sits at the top.
        this(container, gradientIndex, background, true, allowPreload);
    }

    TocTile(SectionTile container, int gradientIndex, int background, boolean topGradient, boolean allowPreload) {
        super(container.getContext());
        this.gradientIndex = gradientIndex;
        this.background = background < 0 ? getRandomGray() : background;
        this.topGradient = topGradient;
        this.container = container;

        // ViewGroup skips onDraw by default; clearing the flag lets onDraw run and set drawn.
        setWillNotDraw(false);
        // The views must exist before bindItem, because showItem and updateContent write into
        // them.
        initViews(allowPreload);

        // titleView is null when the container does not show titles.
        if (titleView != null) {
            titleView.setText(container.section.getTitle());
        }

        bindItem();
    }

    /**
     * Returns the current counter, then advances it and wraps at the array length: calls yield 0,
     * 1, 2, 3, 0 and so on.
     */
    private static int getNextGradientIndex() {
        int i = gradientCounter;
        if (++gradientCounter >= GRADIENT_DRAWABLES.length) gradientCounter = 0;
        return i;
    }

    private static int getRandomGray() {
        // Math.random() is in [0, 1), so multiplying by 3 and truncating gives 0, 1 or 2, always a
        // valid index.
        int i = (int) (Math.random() * GRAY_COLORS.length);
        return GRAY_COLORS[i];
    }

    protected void initViews(boolean allowPreload) {
        Context context = getContext();

        imageView = new FLImageView(getContext());
        imageView.setBusyBottomRight(false);
        imageView.setAllowPreloadOnUIThread(allowPreload);
        // When preloading on the UI thread is allowed, fading is turned off; otherwise the image
        // fades in.
        imageView.setFade(!allowPreload);
        imageView.setBackgroundResource(background);
        addView(imageView);
        imageView.setListener(this);

        gradientView = new View(context);
        gradientView.setBackgroundResource(topGradient ? R.drawable.top_text_gradient : R.drawable.bottom_text_gradient);
        // The gradient is a child of the image view, not of the tile, so onStateChanged must move
        // it when the image view is replaced.
        imageView.addView(gradientView);

        if (container.showsTitles()) {
            titleView = new FLStaticTextView(context, null);
            titleView.setTypeface(FlipboardManager.sharedInstance.mediumTypeface);
            titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.toc_tile_title_size));
            titleView.setTextColor(Color.WHITE);
            titleView.setMaxLines(2);

            int leftPadding;
            int rightPadding;
            // With Arabic layout the text is right-aligned, and the wider 20dp padding moves to
            // the left side.
            if (FlipboardUtil.isArabicLayoutSupported()) {
                titleView.setRtlAlignment(true);
                leftPadding = 20;
                rightPadding = 12;
            } else {
                leftPadding = 12;
                rightPadding = 20;
            }
            titleView.setPadding(ViewUtil.dpToPx(leftPadding, context),
                    ViewUtil.dpToPx(8, context),
                    ViewUtil.dpToPx(rightPadding, context),
                    ViewUtil.dpToPx(0, context));

            addView(titleView);
        }

        // The byline view exists only when the section has an author display name; later code
        // checks bylineView for null.
        if (container.section.tocSection.authorDisplayName != null) {
            bylineView = new FLStaticTextView(context, null);
            bylineView.setTypeface(FlipboardManager.sharedInstance.mediumTypeface);
            bylineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bylineView.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.toc_tile_message_size));
            bylineView.setMaxLines(getResources().getInteger(R.integer.max_toc_message_lines));
            bylineView.setTextColor(Color.WHITE);

            int leftPadding;
            int rightPadding;
            if (FlipboardUtil.isArabicLayoutSupported()) {
                bylineView.setRtlAlignment(true);
                leftPadding = 20;
                rightPadding = 12;
            } else {
                leftPadding = 12;
                rightPadding = 20;
            }
            bylineView.setPadding(ViewUtil.dpToPx(leftPadding, context),
                    ViewUtil.dpToPx(0, context),
                    ViewUtil.dpToPx(rightPadding, context),
                    ViewUtil.dpToPx(0, context));

            addView(bylineView);
        }

        messageView = new FLStaticTextView(context, null);
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.toc_tile_message_size));
        messageView.setMaxLines(getResources().getInteger(R.integer.max_toc_message_lines));
        messageView.setTextColor(Color.WHITE);

        int leftPadding;
        int rightPadding;
        if (FlipboardUtil.isArabicLayoutSupported()) {
            messageView.setRtlAlignment(true);
            leftPadding = 20;
            rightPadding = 12;
        } else {
            leftPadding = 12;
            rightPadding = 20;
        }
        messageView.setPadding(ViewUtil.dpToPx(leftPadding, context),
                ViewUtil.dpToPx(8, context),
                ViewUtil.dpToPx(rightPadding, context),
                ViewUtil.dpToPx(8, context));

        addView(messageView);

        borderView = new View(context);
        borderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        borderView.setBackgroundResource(R.drawable.tile_border_default);
        addView(borderView);
    }

    protected void bindItem() {
        // The cover item may be null; showItem then falls through to updateContent.
        item = container.coverItem;
        showItem();
    }

    public int getGradientIndex() {
        // Lazily assigns an index from the shared counter, as updateContent also does.
        if (gradientIndex < 0) gradientIndex = getNextGradientIndex();
        return gradientIndex;
    }

    protected final void showItem() {
        FeedItem i = item;

        // A null item or an item without an image URL both go to updateContent.
        String url = i != null ? item.getImageUrl() : null;
        if (url != null) {
            // Out of range, no image is set here; onStateChanged loads it once the tile comes into
            // range.
            if (isInRange(visible, position)) {
                imageView.setImage(item.getImage());
            }

            if (gradientView != null) {
                gradientView.setVisibility(View.VISIBLE);
            }

            // The message is emptied because the image carries the content.
            messageView.setText("");
            if (titleView != null) {
                titleView.setText(container.section.getTitle());
            }
            if (bylineView != null) {
                // Here the author name goes through the byline format string, while updateContent
                // shows the bare name.
                bylineView.setText(Format.format(getResources().getString(R.string.toc_magazine_byline), container.section.tocSection.authorDisplayName));
            }
        } else {
            updateContent();
        }
    }

    protected final void updateContent() {
        if (gradientView != null) {
            gradientView.setVisibility(View.GONE);
        }

        FeedItem firstItem = item;

        // Three cases: a placeholder section, a section with no cover item, and a cover item
        // without an image.
        if (container.section.meta.isPlaceHolder) {
            ConfigService configService = flipboard.service.FlipboardManager.sharedInstance.getConfigService(String.valueOf(container.section.tocSection.remoteid));
            // The stored tile colour gets a "#" prefix before Color.parseColor, so 336699 becomes
            // #336699; without a stored colour the no-content background is used.
            placeholderColor = (configService.tocServiceTileColor != null) ?
                    Color.parseColor("#" + configService.tocServiceTileColor) :
                    getResources().getColor(R.color.no_content_tile_background);
            imageView.setBackgroundColor(placeholderColor);

            String signInText = configService.tocSignInText();
            // The service's own sign-in text wins; the generic sign-in description is the
            // fallback.
            if (signInText != null) {
                messageView.setText(signInText);
            } else {
                messageView.setText(getContext().getString(R.string.toc_sign_in_button_description));
            }

            if (titleView != null) {
                titleView.setText(container.section.getTitle());
            }
        } else if (firstItem == null) {
            imageView.setBackgroundResource(background);
            messageView.setTextColorResource(R.color.no_content_tile_text);

            if (titleView != null) {
                titleView.setText(container.section.getTitle());
            }

            // While the section is loading, the message stays empty instead of showing the
            // no-items text.
            if (container.section.inProgress.get() || container.section.isLoading) {
                messageView.setText("");
            } else if (container.section.meta.noItemsText != null) {
                messageView.setText(container.section.meta.noItemsText);
            } else {
                messageView.setText(getResources().getString(R.string.toc_no_items_error_msg));
            }
        } else {
            if (gradientIndex < 0) {
                gradientIndex = getNextGradientIndex();
            }
            // Uses the gradient background because this branch is reached only for an item with no
            // image URL or a failed download.
            imageView.setBackgroundResource(GRADIENT_DRAWABLES[gradientIndex]);
            if (titleView != null) {
                titleView.setText(container.section.getTitle());
            }

            String title = CoverHelper.getCoverTitle(firstItem);
            if (title != null) {
                ViewUtil.checkText(title);
                messageView.setText(title);
                messageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the view is still measured and laid out.
                messageView.setVisibility(View.INVISIBLE);
            }

            if (bylineView != null) {
                bylineView.setText(container.section.tocSection.authorDisplayName);
            }
            // The container is notified 100 ms later through this view's message queue, and only
            // in this branch of updateContent.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.onTileChanged(TocTile.this);
                }
            }, 100);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawn = true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any visibility change marks the tile as not drawn until the next onDraw.
        drawn = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The image view receives the tile's own specs, so it fills the tile.
        imageView.measure(widthMeasureSpec, heightMeasureSpec);

        if (gradientView != null) {
            // The gradient is exactly half the tile height, for example 150px for a 300px tile.
            gradientView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY));
        }
        if (titleView != null) {
            titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        if (bylineView != null) {
            bylineView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        // The message is measured whether or not a title exists.
        if (messageView != null) {
            // The message may use at most the height left after the title, for example 300 - 60 =
            // 240px.
            messageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height - (titleView != null ? titleView.getMeasuredHeight() : 0), MeasureSpec.AT_MOST));
        }

        // The tile takes the spec sizes whatever their mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        imageView.layout(0, 0, r - l, b - t);
        if (gradientView != null) {
            if (topGradient) {
                gradientView.layout(0, 0, gradientView.getMeasuredWidth(), gradientView.getMeasuredHeight());
            } else {
                // A bottom gradient starts at the vertical midpoint: for a 300px tile it spans 150
                // to 300.
                int start = (b - t) / 2;
                gradientView.layout(0, start, gradientView.getMeasuredWidth(), start + gradientView.getMeasuredHeight());
            }
        }
        int top = 0;
        if (titleView != null) {
            // With Arabic layout the title is flush with the right edge; otherwise it starts at
            // the left padding.
            int titleLeft = FlipboardUtil.isArabicLayoutSupported() ? getWidth() - titleView.getMeasuredWidth() : getPaddingLeft();
            int titleRight = FlipboardUtil.isArabicLayoutSupported() ? getWidth() : (titleView.getMeasuredWidth() + getPaddingLeft());
            titleView.layout(titleLeft, 0, titleRight, titleView.getMeasuredHeight());
            top += titleView.getMeasuredHeight();
        }

        if (bylineView != null) {
            int bylineLeft = FlipboardUtil.isArabicLayoutSupported() ? getWidth() - bylineView.getMeasuredWidth() : 0;
            int bylineRight = FlipboardUtil.isArabicLayoutSupported() ? getWidth() : bylineView.getMeasuredWidth();
            // The byline sits directly below the title, because top has accumulated the title
            // height.
            bylineView.layout(bylineLeft, top, bylineRight, top + bylineView.getMeasuredHeight());
        }

        if (messageView != null) {
            int messageLeft = FlipboardUtil.isArabicLayoutSupported() ? getWidth() - messageView.getMeasuredWidth() : 0;
            int messageRight = FlipboardUtil.isArabicLayoutSupported() ? getWidth() : messageView.getMeasuredWidth();
            // The message is anchored to the bottom edge, using the tile's height as the bottom
            // coordinate.
            messageView.layout(messageLeft, (b - t) - messageView.getMeasuredHeight(), messageRight, b - t);
        }

        if (borderView != null) {
            // The border covers the whole tile and, as the last child, is drawn over everything.
            borderView.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public final void onFinished(CachedBitmap entry) {
        // A finished image load is reported to the container like any other tile change.
        container.onTileChanged(this);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStatusChanged(Download$Status status) {
        // Only failure statuses are handled; all other statuses are ignored.
        switch (status) {
            case Failed:
            case Timeout:
            case NotFound:
                // updateContent touches views, so it is run through runOnUiThread.
                FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateContent();
                    }
                });
        }
    }

    @Override
    public final void onStateChanged(boolean visible, int position) {
        this.position = position;
        this.visible = visible;

        if (isInRange(visible, position)) {
            // The image is requested once on entering range; clearing the flag stops repeated
            // in-range updates from reloading it.
            if (cleared) {
                cleared = false;

                if (item != null && item.getImageUrl() != null) {
                    imageView.setImage(item.getImage());
                }
            }
        } else if (!cleared) {
            cleared = true;

            // The view swap must run on the UI thread, which checkUiThread is called to check
            // first.
            FlipboardManager.checkUiThread("TileView:doClear");

            // Swap in a fresh image view so the loaded image is released while the tile is far away
            imageView.setListener(null);
            // The gradient is detached from the old image view because a view can have only one
            // parent, and adding it to the new one would otherwise throw IllegalStateException.
            imageView.removeView(gradientView);

            // The old background is kept so the placeholder colour or gradient survives the swap.
            Drawable backgroundDrawable = imageView.getBackground();

            removeView(imageView);

            imageView = new FLImageView(getContext(), imageView);

            imageView.setBusyBottomRight(false);
            // The replacement always fades in, whatever allowPreload was at construction.
            imageView.setFade(true);

            imageView.setBackgroundDrawable(backgroundDrawable);
            imageView.setListener(this);
            imageView.addView(gradientView);

            // Index 0 keeps the image view below the title, byline, message and border in drawing
            // order.
            addView(imageView, 0);
        }
    }

    // Images stay loaded while the tile is visible and within two positions of the current one
    private static boolean isInRange(boolean visible, int position) {
        // Position 0 counts as in range even when not visible; otherwise only visible positions -2
        // to 2 do, so visible at 2 is true and at 3 is false.
        return (visible && position >= -2 && position <= 2) || position == 0;
    }
}
