/*
 * Shows a network image inside a FrameLayout, with a busy spinner and a tap-to-retry button laid
 * over it. setImage or loadUrl picks a URL, enqueues it in DownloadCache and attaches a
 * DownloadTask observer. The observer turns each download status into indicator changes, fallback
 * loads, or a decoded bitmap or movie that is handed to bitmapView on the UI thread. The download,
 * its observer, url, image, focus and the indicator flags are shared between the view and that
 * observer, which is why the methods that touch them synchronize on the view. Download priority is
 * recomputed from the page offset on attach, on scroll state changes and on retry.
 */
package flipboard.gui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SettingsFragment;
import flipboard.app.AppStyleable;
import flipboard.app.R;
import flipboard.io.BitmapCache;
import flipboard.io.CachedBitmap;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.io.DownloadCache;
import flipboard.io.DownloadTask;
import flipboard.io.ImageSource;
import flipboard.io.NetworkManager;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

public class FLImageView extends FrameLayout implements ScrollStateListener {
    public static Log LOG = Log.getLog("image");

    /**
     * Shared by every instance and created lazily on the first overlay draw, so its text size uses
     * the density of the first view that draws it.
     */
    private static Paint debugPaint;

    /**
     * Copy of the "animate_gifs" preference, which defaults to SettingsFragment.hasLargeHeap;
     * onStateChanged compares it with the current preference and reloads when they differ.
     */
    public boolean animateGifs;
    FLBitmapView bitmapView;
    Image image;
    FLBusyView busyView;
    private FrameLayout busyContainer;
    /**
     * The in-flight download, non-null from enqueue until Ready, reset, detach or a new loadUrl;
     * whichever of these clears it also releases it, except Ready.
     */
    Download download;
    boolean disableLoadingView;
    private boolean disableTapToDownload;
    /**
     * The URL as requested after the http check, not the CDN-rewritten one; loadUrl compares
     * against it to skip repeated loads.
     */
    String url;
    PointF focus;
    boolean fade = true;
    private boolean released;
    private boolean busyBottomRight;
    ImageButton tapButton;
    FrameLayout tapContainer;
    /**
     * The tapShown and busyShown flags record the wanted indicator state at once, while the child
     * views are changed later in posted runnables.
     */
    private boolean tapShown;
    private boolean busyShown;
    /**
     * A value of -1 means no cap; onMeasure applies the cap only when the value is zero or more.
     */
    private int maxHeight = -1;
    /**
     * Set by retryDownload when online. It raises priority to 100 on an on-demand network at
     * offset 0 and keeps the tap button hidden, and it is cleared once an image is ready or after
     * the failure toast.
     */
    boolean retryRequested;
    /**
     * Final so that reset can restore the clipping chosen at construction.
     */
    private final boolean clipRound;

    @SuppressWarnings("deprecation")
    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bitmapView = new FLBitmapView(context, this);
        // Attribute indices in use: 0 is the placeholder drawable, 1 the recycle flag (default
        // false), 2 fade (default true), 3 the align string and 4 clip round.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleable.FLImageView);
        this.bitmapView.setPlaceholder(typedArray.getDrawable(0));
        this.bitmapView.setRecycle(typedArray.getBoolean(1, false));
        this.fade = typedArray.getBoolean(2, true);
        this.bitmapView.setFade(this.fade);
        this.clipRound = typedArray.getBoolean(4, false);
        setClipRound(this.clipRound);

        // The edit-mode check keeps the layout editor from touching FlipboardManager's
        // preferences.
        this.animateGifs = !isInEditMode() &&
                FlipboardManager.sharedInstance.prefs.getBoolean("animate_gifs", SettingsFragment
                        .hasLargeHeap);
        String alignValue = typedArray.getString(3);
        // The align string is read before recycle, because a TypedArray can't be read after it is
        // recycled; any value other than "fit" or "fill" leaves bitmapView's default alignment.
        typedArray.recycle();
        if (alignValue != null) {
            if (alignValue.equals("fit")) { //$NON-NLS-1$
                this.bitmapView.setAlign(FLImageView$Align.FIT);
            } else if (alignValue.equals("fill")) { //$NON-NLS-1$
                this.bitmapView.setAlign(FLImageView$Align.FILL);
            }
        }
        addView(this.bitmapView);
    }

    /**
     * Copies display settings and the id from origin but not its url, image or download, so the
     * new view starts empty until a load is made.
     */
    public FLImageView(Context context, FLImageView origin) {
        super(context);
        this.bitmapView = new FLBitmapView(context, this);
        this.bitmapView.setPlaceholder(origin.getPlaceholder());
        this.bitmapView.setRecycle(origin.bitmapView.recycle);
        this.bitmapView.setFade(origin.fade);
        this.fade = origin.fade;
        this.bitmapView.setAlign(origin.getAlign());
        this.bitmapView.setAllowPreloadOnUIThread(origin.bitmapView.allowPreloadOnUiThread);
        this.bitmapView.setSize(origin.bitmapView.imageSize);

        this.clipRound = origin.clipRound;
        // The rounding is applied from the clip setting copied from the origin.
        setClipRound(this.clipRound);

        this.animateGifs = FlipboardManager.sharedInstance.prefs.getBoolean("animate_gifs",
                SettingsFragment.hasLargeHeap);
        this.setId(origin.getId());
        addView(this.bitmapView);
    }

    public FLImageView(Context context) {
        // The cast picks the AttributeSet constructor, since a bare null would match both
        // two-argument constructors.
        this(context, (AttributeSet) null);
    }

    public void setBusyBottomRight(boolean enable) {
        this.busyBottomRight = enable;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Returns null unless both original dimensions are positive; synchronized because loadUrl and
     * reset replace image under the same lock.
     */
    public synchronized Point getOriginalSize() {
        if (this.image != null && this.image.original_width > 0 && this.image.original_height > 0) {
            return new Point(this.image.original_width, this.image.original_height);
        }
        return null;
    }

    /**
     * A view marked released doesn't store the listener; it calls onFinished(null) on it right
     * away instead.
     */
    public void setListener(DownloadCallback listener) {
        if (this.released && listener != null) {
            listener.onFinished((CachedBitmap) null);
        } else {
            this.listener = listener;
        }
    }

    DownloadCallback listener;
    DownloadTask downloadProgressListener;

    /**
     * The observer is removed before the download is released, so the old download can't report to
     * this view afterwards. Clearing url means the next loadUrl of the same URL starts a new
     * download.
     */
    public final synchronized void reset() {
        if (this.downloadProgressListener != null) {
            this.download.removeObserver(this.downloadProgressListener);
            this.downloadProgressListener = null;
        }

        if (this.download != null) {
            this.download.release();
            this.download = null;
        }

        this.url = null;
        this.image = null;
        this.focus = null;
        this.released = false;

        if (this.busyView != null) {
            this.busyView.setProgress(0);
            this.busyView.setVisibility(View.INVISIBLE);
        }

        setClipRound(this.clipRound);

        this.bitmapView.reset();
    }

    /**
     * Picking the best-fit URL needs the measured size, so before the first measure the load is
     * posted to run after the layout pass; a null image clears the view.
     */
    public void setImage(final Image image) {
        if (image == null) {
            loadUrl(null, null, null, null);
        } else {
            if (this.getMeasuredWidth() > 0) {
                loadImage(image);
            } else {
                // do it later, once the view has been measured
                post(new Runnable() {

                    @Override
                    public void run() {
                        loadImage(image);
                    }
                });
            }
        }
    }

    private void loadImage(final Image image) {
        // The smallest URL goes in as the fallback, which the observer loads if the best-fit
        // download fails.
        String bestFitUrl = image.getBestFitUrl(this.getMeasuredWidth(), this.getMeasuredHeight());
        if (bestFitUrl == null) {
            loadUrl(null, null, null, null);
        } else {
            loadUrl(bestFitUrl, image, image.getFocus(), image.getSmallestUrl());
        }
    }

    public void setImage(String url) {
        loadUrl(url, null, null, null);
    }

    public final void setSize(int width, int height) {
        this.bitmapView.setSize(new Point(width, height));
    }

    public void setPlaceholder(Drawable placeholder) {
        this.bitmapView.setPlaceholder(placeholder);
    }

    public void setAlign(FLImageView$Align align) {
        this.bitmapView.setAlign(align);
    }

    public FLImageView$Align getAlign() {
        return this.bitmapView.getAlign();
    }

    public void setAllowPreloadOnUIThread(boolean allowPreloadOnUIThread) {
        this.bitmapView.setAllowPreloadOnUIThread(allowPreloadOnUIThread);
    }

    public void setBitmap(int bitmapResource) {
        this.bitmapView.setBitmap(bitmapResource);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmapView.setBitmap(bitmap);
    }

    public Drawable getPlaceholder() {
        return this.bitmapView.getPlaceholder();
    }

    public void setRecycle(boolean recycle) {
        this.bitmapView.setRecycle(recycle);
    }

    public void setScaling(boolean enable) {
        this.bitmapView.setScaling(enable);
    }

    public RectF getImageRect() {
        return bitmapView.getImageRect();
    }

    public void setImageMatrix(Matrix matrix) {
        bitmapView.setImageMatrix(matrix);
    }

    public void setClipRound(boolean value) {
        bitmapView.setClipRound(value);
    }

    public void setFade(boolean fade) {
        this.fade = fade;
        this.bitmapView.setFade(this.fade);
    }

    /**
     * Any URL that doesn't start with "http" is treated as null, which clears the view and its
     * download.
     */
    public final synchronized void loadUrl(String loadUrl, Image image, PointF focus, final String fallbackUrl) {
        if (loadUrl != null && !loadUrl.startsWith("http")) {
            loadUrl = null;
        }

        // Work happens only when the URL changes. A repeat call with the same URL does nothing
        // even if image or focus differ, and null followed by null also does nothing.
        if (this.url == null ? loadUrl != null : !this.url.equals(loadUrl)) {
            this.bitmapView.reset();
            this.url = loadUrl;
            this.image = image;
            this.focus = focus;

            final String finalLoadUrl;
            if (this.downloadProgressListener != null) {
                this.download.removeObserver(this.downloadProgressListener);
                this.downloadProgressListener = null;
            }

            if (this.download != null) {
                this.download.release();
                this.download = null;
            }

            if (loadUrl != null) {
                // Gives bitmapView the original size as a layout hint; this is null when the Image
                // is unknown or has no positive dimensions.
                this.bitmapView.setSize(getOriginalSize());

                String cdnHost = FlipboardManager.sharedInstance.getConfigSetting().FlipboardCDNHost;
                // Example: a measured size of 300x200 yields thumbnail/!300x200r and crop/300x200
                // on the rewritten URL. An unmeasured view gets the rewritten URL without the
                // query.
                if (cdnHost != null && loadUrl.contains(cdnHost)) { // ask the CDN for a cropped webp of the view's size
                    int measuredWidth = getMeasuredWidth();
                    int measuredHeight = getMeasuredHeight();

                    if (measuredWidth > 0 && measuredHeight > 0) {
                        finalLoadUrl = String.format("%s?imageMogr2/thumbnail/!%dx%dr/gravity/Center/crop/%dx%d/format/webp", FlipboardUtil.rewriteCdnUrl(loadUrl, true), measuredWidth, measuredHeight, measuredWidth, measuredHeight);
                    } else {
                        finalLoadUrl = FlipboardUtil.rewriteCdnUrl(loadUrl, true);
                    }
                } else {
                    finalLoadUrl = loadUrl;
                }
                LOG.warn("url: %s", finalLoadUrl);
                this.download = DownloadCache.instance.enqueue(finalLoadUrl, false, false);
                // The callback may arrive off the UI thread, which is why every view change inside
                // it goes through runOnUiThread or post.
                this.downloadProgressListener = new DownloadTask() {
                    @Override
                    public final void onMessage(Object topic, Object message, Object data) {
                        // The topic is the Download, the message its status, and the data the
                        // ImageSource holding the bytes.
                        Download$Status status = (Download$Status) message;
                        Download d = (Download) topic;
                        ImageSource source = (ImageSource) data;
                        if (FLImageView.this.listener != null) {
                            FLImageView.this.listener.onStatusChanged(status);
                        }
                        switch (status) {
                            case Paused:
                                FLImageView.this.updateIndicators(false, true);
                                break;
                            case Progress:
                                if (!FLImageView.this.disableLoadingView) {
                                    if (FLImageView.this.busyView != null) {
                                        final float progress = d.progress;
                                        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                FLImageView.this.busyView.setProgressPercent(progress);
                                            }
                                        });
                                    }
                                }
                                break;
                            case Ready:
                                // Under the lock the observer detaches. If this view has since
                                // moved to another observer (through a new loadUrl, reset or
                                // detach), the result is dropped. Otherwise download is cleared,
                                // because it finished and must not be released later.
                                synchronized (FLImageView.this) {
                                    d.removeObserver(this);
                                    if (FLImageView.this.downloadProgressListener != this) {
                                        break;
                                    }
                                    FLImageView.this.downloadProgressListener = null;
                                    FLImageView.this.download = null;
                                }

                                String contentType = source.getContentType();
                                // When animation is on, a GIF skips the bitmap cache: the current
                                // content is cleared and bitmapView plays it as a movie from the
                                // download.
                                if (FLImageView.this.animateGifs && contentType != null && contentType.equals("image/gif")) {
                                    // Do not cache gif image
                                    FLImageView.this.showDownload(null, false);
                                    FLImageView.this.bitmapView.setMovieSource(d, FLImageView.this.getOriginalSize());
                                } else if (contentType != null && !contentType.startsWith("image/")) { //$NON-NLS-1$
                                    FLImageView.this.showDownload(null, true);
                                } else {
                                    // Bodies over 10 MiB (10,485,760 bytes) are not decoded; the
                                    // tap button is shown instead.
                                    if (source.getLength() > 10 * 1024 * 1024) {
                                        FLImageView.this.showDownload(null, true);
                                    } else {
                                        // The second argument is true when bitmapView isn't
                                        // scaling; showDownload then posts the cached bitmap to
                                        // the UI thread.
                                        CachedBitmap cb = BitmapCache.instance.getDownloadEntry(d, !FLImageView.this.bitmapView.getScaling());
                                        FLImageView.this.showDownload(cb, false);
                                    }
                                }
                                break;
                            // Timeout and Failed show the tap button and then run the fallback or
                            // failure handling.
                            case Timeout:
                                FLImageView.this.updateIndicators(false, true);
                                onFailure();
                                break;

                            case Loading:
                                if (!FLImageView.this.disableLoadingView) {
                                    FLImageView.this.updateIndicators(true, false);
                                }
                                break;
                            case Failed:
                                FLImageView.this.updateIndicators(false, true);
                                onFailure();
                                break;
                            // NotFound clears the content without a tap button and then runs the
                            // same failure handling.
                            case NotFound:
                                // do not show tap button if the status is 404
                                FLImageView.this.showDownload(null, false);
                                onFailure();
                                break;
                            default:
                                status.toString();
                                FLImageView.this.updateIndicators(true, false);
                                break;
                        }
                    }

                    // The fallback is loaded on the UI thread with a null fallback of its own, so
                    // a failing fallback doesn't chain further; it starts a new download only if
                    // its URL differs from url.
                    private void onFailure() {
                        if (fallbackUrl != null) {
                            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadUrl(fallbackUrl, FLImageView.this.image, FLImageView.this.focus, null);
                                }
                            });
                        } else {
                            if (FLImageView.this.listener != null) {
                                FLImageView.this.listener.onStart();
                            }
                            // The toast appears only after a user-requested retry, with one
                            // message when offline and another for a failed download; the flag is
                            // then cleared so later failures stay silent.
                            if (FLImageView.this.retryRequested) {
                                if (!NetworkManager.instance.isOnline()) {
                                    ImageToast.showErrorToast(getContainingActivity(), getContext().getString(R.string.network_not_available));
                                } else {
                                    ImageToast.showErrorToast(getContainingActivity(), getContext().getString(R.string.download_failed));
                                }
                                FLImageView.this.retryRequested = false;
                            }
                        }
                    }
                };
                this.download.addObserver(this.downloadProgressListener);

                if (this.downloadProgressListener != null) {
                    this.downloadProgressListener.setPriority(computeQuality(this.bitmapView.flipOffset));
                }
            }
        }
    }

    /**
     * Examples: Integer.MIN_VALUE (not visible) gives 1. An on-demand network gives 2, or 100
     * after a retry at offset 0. Otherwise offset -3 gives 90+6=96, offset 2 gives 98, and offset
     * 95 gives 5, which is raised to the floor of 10.
     */
    private int computeQuality(int flipOffset) {
        if (flipOffset == Integer.MIN_VALUE) {
            return 1;
        } else if (NetworkManager.instance.isOnDemand()) {
            if (this.retryRequested && flipOffset == 0) {
                return 100;
            }
            return 2;
        } else {
            int flipQuality = 100;
            if (flipOffset < 0) {
                flipQuality = 90 - 2 * (flipOffset);
            } else {
                flipQuality = 100 - flipOffset;
            }
            return Math.max(10, flipQuality);
        }
    }

    /**
     * Focus is recomputed from the image only when a bitmap arrived; otherwise it is cleared. A
     * null cb clears the shown content, and broken decides whether the tap button appears.
     */
    private synchronized void showDownload(CachedBitmap cb, boolean broken) {
        this.focus = null;
        final Point originalSize;
        if (cb != null && this.image != null) {
            originalSize = getOriginalSize();
            if (this.image != null) {
                this.focus = this.image.getFocus();
            }
        } else {
            originalSize = null;
        }
        final CachedBitmap finalCb = cb;
        // The bitmap hand-off to bitmapView is posted to the UI thread, because callers include
        // the download observer.
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                FLImageView.this.bitmapView.setBitmapWithFocus(finalCb, FLImageView.this.focus, originalSize);
            }
        });

        updateIndicators(false, broken);
    }

    /**
     * A call only records and posts changes. A busy change is posted only while flipOffset is 0;
     * on other pages the flag is stored and applied later, when onAttachedToWindow or
     * onStateChanged calls updateBusyIndicator.
     */
    private synchronized void updateIndicators(boolean showBusy, final boolean showTap) {
        if (this.busyShown != showBusy) {
            this.busyShown = showBusy;
            if (this.bitmapView.flipOffset == 0) {
                FlipboardManager.sharedInstance.post(new Runnable() {

                    @Override
                    public void run() {
                        updateBusyIndicator();
                    }
                });
            }
        }

        if (this.tapShown != showTap) {
            this.tapShown = showTap;
            FlipboardManager.sharedInstance.post(new Runnable() {

                @Override
                public void run() {
                    FLImageView.this.updateTapButton();
                }
            });
        }
    }

    /**
     * The threshold is over 60dp in both dimensions; for example 80x50dp fails because of the
     * height.
     */
    private boolean isLargeEnough(int width, int height) {
        // Are we large enough for both the busy spinner and the tap button
        // in center?
        return ViewUtil.pxToDp(width, getContext()) > 60 && ViewUtil.pxToDp(height, getContext()) > 60;
    }

    /**
     * Must run on the UI thread outside edit mode. The spinner and its container are created on
     * first need; after that it is only toggled between VISIBLE and INVISIBLE, so it keeps its
     * place in layout.
     */
    final synchronized void updateBusyIndicator() {
        if (!this.isInEditMode()) {
            FlipboardManager.checkUiThread("FLImageView:updateBusy"); //$NON-NLS-1$
        }

        if (this.busyShown && this.bitmapView.flipOffset == 0 && !this.disableLoadingView) {
            if (this.busyView == null) {
                this.busyContainer = new FrameLayout(getContext());
                this.busyView = new FLBusyView(getContext(), null, android.R.style.Widget_Holo_Light_ProgressBar_Large);
                this.busyContainer.addView(this.busyView);
                this.addView(this.busyContainer);
            } else if (this.busyView.getVisibility() != View.VISIBLE) {
                this.busyView.setVisibility(View.VISIBLE);
            }
        } else if (this.busyView != null && this.busyView.getVisibility() == View.VISIBLE) {

            this.busyView.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    final synchronized void updateTapButton() {
        if (!this.isInEditMode()) {
            FlipboardManager.checkUiThread("FLImageView:updateTap"); //$NON-NLS-1$
        }

        // The button stays hidden while tapping is disabled, no failure is shown, or a retry is
        // already pending; when hidden it is also disabled and made unclickable.
        if (this.disableTapToDownload || !this.tapShown || this.retryRequested) {
            if (this.tapButton != null && this.tapButton.getVisibility() == View.VISIBLE) {
                this.tapButton.setVisibility(View.GONE);
                this.tapButton.setEnabled(false);
                this.tapButton.setClickable(false);
            }

        } else {
            // A newly created ImageButton is visible by default, so only buttons hidden earlier
            // need to be shown again in the else branch.
            if (this.tapButton == null) {
                this.tapContainer = new FrameLayout(getContext());
                this.tapButton = new ImageButton(getContext());
                this.tapButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                this.tapButton.setBackgroundResource(0);
                this.tapButton.setImageResource(R.drawable.image_load_button);
                this.tapButton.setFocusable(false);
                this.tapContainer.addView(this.tapButton);
                this.addView(this.tapContainer);
                this.tapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FLImageView.this.tapContainer.getParent() != null) {
                            int indexOfTapContainer = ((FrameLayout) FLImageView.this.tapContainer.getParent()).indexOfChild(FLImageView.this.tapContainer);
                            new StringBuilder("TapView visibility is ").append(FLImageView.this.tapButton.getVisibility())
                                    .append(" the index in parent is ").append(indexOfTapContainer);
                        }

                        FLImageView.this.retryDownload();
                    }
                });
            } else if (this.tapButton.getVisibility() != View.VISIBLE) {
                this.tapButton.setVisibility(View.VISIBLE);
                this.tapButton.setEnabled(true);
                this.tapButton.setClickable(true);
            }
        }
    }

    /**
     * When offline only the toast is shown and retryRequested stays unchanged. When online the
     * flag is set and the priority recomputed, which reaches 100 on an on-demand network at offset
     * 0.
     */
    final synchronized void retryDownload() {
        if (!NetworkManager.instance.isOnline()) {
            ImageToast.showErrorToast(this.getContainingActivity(), getContext().getString(R.string.network_not_available));
        } else {
            this.retryRequested = true;
            if (this.downloadProgressListener != null) {
                this.downloadProgressListener.setPriority(computeQuality(this.bitmapView.flipOffset));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Overlay containers are measured to fixed squares here, while the view's own size comes
        // only from bitmapView.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (this.busyContainer != null) {
            int smallestDimension = ViewUtil.pxToDp(Math.min(width, height), getContext());
            int spinSize;
            // Example: at 70x40dp, isLargeEnough fails and the smallest side of 40dp is not over
            // 75, so the spinner is 15dp.
            if (isLargeEnough(width, height) || smallestDimension > 75) {
                spinSize = 30;
            } else {
                spinSize = 15;
            }
            spinSize = ViewUtil.dpToPx((float) spinSize, getContext());
            this.busyContainer.measure(MeasureSpec.makeMeasureSpec(spinSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(spinSize, MeasureSpec.EXACTLY));
        }
        if (this.tapContainer != null) {
            // The button is 33sp square and is doubled when both sides exceed five times that; at
            // 2 px per sp, 66px becomes 132px in a 400x400 view.
            int tapSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 33, this.getContext().getResources().getDisplayMetrics());
            if (width > (tapSize * 5) && height > (tapSize * 5)) {
                tapSize = tapSize * 2;
            }
            this.tapContainer.measure(MeasureSpec.makeMeasureSpec(tapSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tapSize, MeasureSpec.EXACTLY));
        }
        // The cap turns an unspecified height, or one above maxHeight, into AT_MOST maxHeight; for
        // example EXACTLY 800 with a maxHeight of 500 becomes AT_MOST 500.
        if (this.maxHeight >= 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height > this.maxHeight)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST);
        }

        this.bitmapView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(this.bitmapView.getMeasuredWidth(), this.bitmapView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        this.bitmapView.layout(0, 0, width, height);

        if (this.busyView != null) {
            int busySize = this.busyContainer.getMeasuredWidth();
            // The bottom-right placement uses a 10px inset; for a width of 400 and busySize of 60,
            // left is 330, while centering gives 200-30=170.
            if (this.busyBottomRight) {
                int busyLeft = width - (busySize + 10);
                int busyTop = height - (busySize + 10);
                this.busyContainer.layout(busyLeft, busyTop, busyLeft + busySize, busyTop + busySize);
            } else {
                int busyLeft = width / 2 - busySize / 2;
                int busyTop = height / 2 - busySize / 2;
                this.busyContainer.layout(busyLeft, busyTop, busyLeft + busySize, busyTop + busySize);
            }
            boolean hasEnoughRoom = isLargeEnough(width, height);
            // On views of 60dp or less in either dimension the spinner becomes indeterminate
            // instead of showing percent progress.
            this.busyView.setIndeterminate(!hasEnoughRoom);
        }

        if (this.tapButton != null) {
            int tapSize = this.tapContainer.getMeasuredWidth();

            int tapLeft = width / 2 - tapSize / 2;
            int tapTop = height / 2 - tapSize / 2;
            this.tapContainer.layout(tapLeft, tapTop, tapLeft + tapSize, tapTop + tapSize);

            // A button larger than the view loses its image but keeps its click handling.
            if (tapSize > width || tapSize > height) {
                this.tapButton.setImageResource(0); // remove the image resource
            }
        }
    }

    /**
     * The listener receives the bitmap, and any pending retry is considered done.
     */
    public void notifyImageReady(CachedBitmap cb) {
        if (this.listener != null) {
            this.listener.onFinished(cb);
        }
        this.retryRequested = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The FrameLayout's own drawing runs only while bitmapView has nothing to show.
        if (!this.bitmapView.hasContent()) {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        boolean compact;
        // The overlay needs the background executor flag, an Image, shown content and the
        // "enable_image_selection_overlay" preference; it is drawn after the children so it stays
        // on top.
        if (!this.isInEditMode() && FlipboardManager.sharedInstance.useBackgroundExecutor && this.image != null && this.bitmapView.hasContent()
                && FlipboardManager.sharedInstance.prefs.getBoolean("enable_image_selection_overlay", false)) {
            float density = getResources().getDisplayMetrics().density;

            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setTextSize(10 * density);
                debugPaint.setColor(Color.CYAN);
                debugPaint.setShadowLayer(5.0f, 3.0f, 3.0f, Color.BLACK);
            }

            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            Context context = getContext();
            // Views narrower than 133.33dp use an 8dp margin, others 33.33dp.
            compact = width < ViewUtil.dpToPx(133.33f, context);
            int padding = ViewUtil.dpToPx(compact ? 8.0f : 33.33f, context);
            float x = padding;
            float y = padding;
            String prefix = "V: ";
            canvas.drawText(prefix + width + "x" + height, x, y, debugPaint);
            float textHeight = debugPaint.descent() - debugPaint.ascent();
            // Each line of the image's debug string is drawn one text height below the last, after
            // the measured-size line.
            String debugString = this.image.getDebugString();
            String[] lines = debugString.split("\n");
            for (String line : lines) {
                y += textHeight;
                canvas.drawText(line, x, y, debugPaint);
            }

            Point actualSize = this.bitmapView.bitmapSize;
            if (actualSize != null) {
                // The A: and Sc: rows sit at fixed offsets below the last debug line, so a missing
                // bitmapSize leaves a gap above Sc.
                canvas.drawText("A: " + actualSize.x + "x" + actualSize.y, x, y + textHeight, debugPaint);
            }

            Point decodedSize = this.bitmapView.decodedSize;
            if (decodedSize != null) {
                canvas.drawText("Sc: " + decodedSize.x + "x" + decodedSize.y, x, y + textHeight + textHeight, debugPaint);
            }
        }
    }

    @Override
    protected synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();
        // bitmapView is told the page offset first, so the busy and priority checks below read the
        // current flipOffset.
        this.bitmapView.onStateChanged(true, getPageOffset());

        if (this.bitmapView.flipOffset == 0) {
            updateBusyIndicator();
        }

        if (this.downloadProgressListener != null) {
            this.downloadProgressListener.setPriority(computeQuality(this.bitmapView.flipOffset));
        }

        updateTapButton();
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        // The observer is removed and the download released; url, image and the shown bitmap are
        // left as they are.
        if (this.downloadProgressListener != null) {
            this.download.removeObserver(this.downloadProgressListener);
            this.downloadProgressListener = null;
        }
        if (this.download != null) {
            this.download.release();
            this.download = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Ends in updateBusyIndicator, so outside edit mode this must be called on the UI thread.
     */
    @Override
    public final synchronized void onStateChanged(boolean state, int offset) {
        boolean animate = FlipboardManager.sharedInstance.prefs.getBoolean("animate_gifs", SettingsFragment.hasLargeHeap);
        if (animate != this.animateGifs) {
            // Preference on whether to show GIFs changed.
            this.animateGifs = animate;

            // url, image and focus are copied before reset clears them; the fallback URL is not
            // kept for the reload.
            PointF pointOfInterest = this.focus;
            String url = this.url;
            Image image = this.image;
            this.reset();
            this.loadUrl(url, image, pointOfInterest, null);
        }

        if (this.downloadProgressListener != null) {
            // A false state sets priority 5 regardless of offset.
            this.downloadProgressListener.setPriority(state ? computeQuality(offset) : 5);
        }

        this.bitmapView.onStateChanged(state, offset);

        updateBusyIndicator();
    }

    /**
     * Integer.MIN_VALUE marks a hidden window, which computeQuality maps to the lowest priority,
     * 1.
     */
    public int getPageOffset() {
        if (getWindowVisibility() == View.VISIBLE) {
            return ContainerView.getPageOffset(this);
        } else {
            return Integer.MIN_VALUE;
        }
    }

    public void setDisableLoadingView(boolean disableLoadingView) {
        this.disableLoadingView = disableLoadingView;
    }

    public void setDisableTapToDownload(boolean disableTapToDownload) {
        this.disableTapToDownload = disableTapToDownload;
    }

    FlipboardActivity getContainingActivity() {
        Context uiContext = this.getContext();
        // Unwraps support ContextThemeWrapper layers until another context is reached; the view
        // must sit in a FlipboardActivity, or the final cast throws ClassCastException.
        while ((uiContext instanceof ContextThemeWrapper)) {
            uiContext = ((ContextWrapper) uiContext).getBaseContext();
        }
        return (FlipboardActivity) uiContext;
    }

}
