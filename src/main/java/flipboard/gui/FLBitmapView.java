/*
 * Shows one image for the FLImageView that owns it: either a cached still bitmap, cropped or
 * letterboxed into the view, or an animated Movie decoded from a download. For stills,
 * setBitmapWithFocus stores the entry and calls scheduleLoad. That posts work to the BitmapCache
 * handler, where prepareBitmap computes the crop and scaling into scaledBitmap and loads it;
 * showBitmap then hands the result to the owner on the UI thread through publishBitmap. For
 * movies, setMovieSource builds an AsyncTask that decodes the bytes, keeps them in a small
 * soft-referenced LRU and installs them with setMovie, while a generation counter drops stale
 * results. Flip messages freeze and resume the animation, and most methods synchronize on the view
 * because loading runs off the UI thread.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import flipboard.gui.flipping.FlipUtil;
import flipboard.gui.flipping.FlipUtil$FlippingMessages;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.io.BitmapCache;
import flipboard.io.CachedBitmap;
import flipboard.io.Download;
import flipboard.io.ImageSource;
import flipboard.service.FlipboardManager;
import flipboard.service.HockeyAppCrashListener;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.usage.UsageLogger;
import flipboard.util.Callback;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

public class FLBitmapView extends ContainerView implements MessageListener, ScrollStateListener {
    /**
     * Fractions of the spare width and height placed left of and above the crop when FILL trims
     * the bitmap: 0.5 centres horizontally and 0.3 keeps the upper part, so with 400 spare rows
     * the crop starts at row 120.
     */
    static final PointF defaultFocus = new PointF(0.5f, 0.3f);
    /**
     * Log category used when the movie loader finds its running flag already cleared.
     */
    public static Log imageLog = Log.getLog("image");
    /**
     * Shared by every instance for plain bitmap draws; the static block turns on filtering and
     * dithering.
     */
    static final Paint bitmapPaint = new Paint();

    /**
     * 1 on API 16 and later, else 0; used as the largest page offset that still keeps a movie, so
     * neighbouring pages animate only on API 16 and later.
     */
    private static final int sdkSupportsHardwareLayer;
    /**
     * At most three decoded movies keyed by their download, held through soft references so the
     * collector may clear them; cleared entries are pruned before each insert.
     */
    static final LruCache<Download, Reference<Movie>> movieCache;
    /**
     * Recorded from hardware canvases in onDraw and shared by all instances; until then both are
     * 0, so prepareBitmap treats any bitmap as oversized and takes the scaling path.
     */
    private static int maxBitmapWidth;
    private static int maxBitmapHeight;


    static {
        bitmapPaint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        movieCache = new LruCache<Download, Reference<Movie>>(3);
        sdkSupportsHardwareLayer = Build.VERSION.SDK_INT >= 16 ? 1 : 0;
    }

    /**
     * Shapes the 300 ms fade-in started in onDraw.
     */
    private TimeInterpolator interpolator = new DecelerateInterpolator();
    /**
     * Destination rectangle in view coordinates, computed by prepareBitmap.
     */
    private RectF viewRect;
    /**
     * Carries the BitmapShader for round clipping; reset clears its shader.
     */
    private final Paint shaderPaint = new Paint();
    /**
     * Corner radius for round clipping, set to the smaller side of viewRect.
     */
    private float roundRadius;
    private final Matrix shaderMatrix = new Matrix();
    private final RectF clipBounds = new RectF();
    private final RectF sourceRectF = new RectF();
    private Drawable placeholder;
    private Drawable foreground;
    /**
     * Focus used by the FILL crop; falls back to defaultFocus when none is given.
     */
    private PointF focusPoint;
    /**
     * Source entry taken over by setBitmapWithFocus and released when replaced or on detach.
     */
    private CachedBitmap bitmap;
    /**
     * Entry actually drawn: a cropped and scaled copy, or a retained reference to the source;
     * released whenever the layout changes.
     */
    private CachedBitmap scaledBitmap;
    /**
     * Where the whole image would sit in view coordinates after cropping, so it may extend past
     * the view; returned by getImageRect.
     */
    private RectF imageBounds;
    private FLImageView$Align align = FLImageView$Align.FILL;
    /**
     * Keeps showBitmap from publishing more than once per setBitmapWithFocus call, which clears
     * it.
     */
    private boolean loadScheduled;
    /**
     * Extra transform applied before drawing; null stands for identity.
     */
    private Matrix imageMatrix;
    /**
     * Drawn over everything else in onDraw, but only when both overlayRect and overlayPaint are
     * set.
     */
    private RectF overlayRect;
    private Paint overlayPaint;
    /**
     * Region of scaledBitmap that is drawn into viewRect.
     */
    private Rect sourceRect;
    /**
     * Reports fade animations to FlipUtil and drops the hardware layer when they end or are
     * cancelled.
     */
    private final Animator.AnimatorListener animatorListener;

    public boolean attached;
    /**
     * Natural image size that drives onMeasure and the movie scaling in onDraw.
     */
    Point imageSize;
    /**
     * Last recorded size of the source bitmap; decodedSize records the size of the entry that gets
     * drawn.
     */
    Point bitmapSize;
    Point decodedSize;
    /**
     * Last visibility passed to onStateChanged; movies animate only while this is set.
     */
    boolean displayed;
    /**
     * When set, onDraw decodes a pending scaledBitmap synchronously on the UI thread.
     */
    boolean allowPreloadOnUiThread;
    boolean clipRound = false;
    private boolean scaling = true;

    /**
     * Set by a flipStarted message to freeze the movie frame; only reanimateMovie clears it.
     */
    private boolean flipping;
    /**
     * Ensures the FlippingContainer ancestor is marked loaded only once.
     */
    private boolean flippingListened;
    /**
     * Whether this view is currently registered with FlipUtil for flip messages.
     */
    private boolean flipRegistered;
    Movie movie;
    Download movieDownload;
    /**
     * Movie position in milliseconds; movieStartTime is the clock value it is measured from.
     */
    private int movieTime;
    private long movieStartTime;
    /**
     * Single-use task; each completed run builds a fresh one in onPostExecute.
     */
    private AsyncTask<Object,Object,Object> movieLoader;
    /**
     * True while a loader run is executing; cancelMovieLoad flips it with compareAndSet so runs
     * never overlap.
     */
    AtomicBoolean movieLoading;
    /**
     * Page offset from the last onStateChanged; MIN_VALUE after detach, which stops showBitmap
     * from publishing and scheduleLoad from loading.
     */
    protected int flipOffset = Integer.MIN_VALUE;
    /**
     * Incremented by reset; movie results are installed only if the count still matches the value
     * read when loading began.
     */
    AtomicInteger generation = new AtomicInteger();

    /**
     * When set, detaching also calls BitmapCache.release on both entries before releasing them.
     */
    boolean recycle;
    boolean fade;

    /**
     * Screen size captured on attach, used to refuse a hardware layer larger than the screen.
     */
    int screenWidth;
    int screenHeight;

    private FLImageView imageView;

    @Override
    public final void onMessage(Object source, Object message, Object param) {
        // Any message that is not a flip message throws ClassCastException on this cast.
        final FlipUtil$FlippingMessages flipMessage = (FlipUtil$FlippingMessages)message;
        if (flipMessage == FlipUtil$FlippingMessages.flipStarted) {
            if (!flipping) {
                flipping = true;
            }
        } else if (flipMessage == FlipUtil$FlippingMessages.flipsIdle) {
            // flipsIdle can arrive off the UI thread, so the resume is posted there and happens
            // only for the displayed page at offset 0.
            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (flipOffset == 0 && displayed) {
                        reanimateMovie();
                    }
                }
            });
        }
    }

    public FLBitmapView(Context context, FLImageView flImageView) {
        super(context);
        imageView = flImageView;
        // Without this the view skips onDraw and nothing would be painted.
        setWillNotDraw(false);
        animatorListener = new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                FlipUtil.onAnimationStarted();
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The hardware layer exists only for the fade, so it is dropped on end and on
                // cancel alike.
                applyLayerType(LayerType.none);
                FlipUtil.onAnimationEnded();
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                applyLayerType(LayerType.none);
                FlipUtil.onAnimationEnded();
            }
        };
    }

    public void setAllowPreloadOnUIThread(boolean allowPreloadOnUIThread) {
        allowPreloadOnUiThread = allowPreloadOnUIThread;
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    public void setAlign(FLImageView$Align align) {
        this.align = align;
    }

    public FLImageView$Align getAlign() {
        return align;
    }

    public void setClipRound(boolean clipRound) {
        this.clipRound = clipRound;
    }

    public void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    public boolean getScaling() {
        return scaling;
    }

    public synchronized void setImageMatrix(Matrix matrix) {
        // Identity is turned into null so an identity matrix and no matrix count as equal and do
        // not trigger a redraw.
        if (matrix != null && matrix.isIdentity()) {
            matrix = null;
        }

        if (imageMatrix != matrix && (imageMatrix == null || matrix == null || !imageMatrix.equals(matrix))) {
            // Stores a copy, so later changes to the caller's matrix have no effect until it is
            // set again.
            imageMatrix = matrix != null ? new Matrix(matrix) : null;
            postInvalidate();
        }
    }

    public RectF getImageRect() {
        return imageBounds;
    }

    public synchronized void setPlaceholder(Drawable d) {
        // Redraws only when a different drawable is set; the same instance changing internally
        // does not redraw.
        if (placeholder != d) {
            placeholder = d;
            postInvalidate();
        }
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    @Override
    public synchronized void setForeground(Drawable d) {
        if (foreground != d) {
            foreground = d;
            postInvalidate();
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    /**
     * This will stop this view from loading until something else triggers it to load.
     */
    public final void reset() {
        // Incrementing first makes any movie loader already running discard its result; clearing
        // the bitmap then releases both cache entries.
        generation.incrementAndGet();
        setBitmapWithFocus(null, null, null);
        shaderPaint.setShader(null);
        movie = null;
        movieDownload = null;
        applyLayerType(LayerType.none);

        // setBitmapWithFocus with null leaves the size it was handed, so it is cleared here to let
        // the next content measure afresh.
        imageSize = null;
        if (movieLoader != null) {
            // Cancelling means onPostExecute returns early, so no new loader is built and
            // movieLoading stays as it was.
            movieLoader.cancel(true);
            movieLoader = null;
        }
    }

    public void setBitmap(int resId) {
        setBitmap(BitmapCache.instance.getEntry(resId));
    }

    public void setBitmap(Bitmap bitmapIn) {
        setBitmap(BitmapCache.instance.wrap(bitmapIn));
    }

    public void setBitmap(CachedBitmap cache) {
        setBitmapWithFocus(cache, null, null);
    }

    /**
     * Must be called on the UI thread. Passing the entry already held does nothing, and the focus
     * and size arguments are then ignored as well. Otherwise both old entries are released and the
     * new one is adopted without a retain here.
     */
    public final synchronized void setBitmapWithFocus(CachedBitmap cache, PointF pointF, Point imageSize) {
        FlipboardManager.sharedInstance.checkUiThread("FLBitmapView:setBitmap");
        if (bitmap == cache) {
            // Same bitmap, nothing to do
        } else {
            // Return the bitmap to the cache
            if (bitmap != null) {
                bitmap.release();
                bitmap = null;
            }
            if (scaledBitmap != null) {
                scaledBitmap.release();
                scaledBitmap = null;
            }

            // Then switch to the new one
            bitmap = cache;
            // focusPoint is read by the FILL crop in prepareBitmap.
            focusPoint = pointF != null ? pointF : defaultFocus;
            // This assigns the parameter, not the field: a non-null entry replaces it with its own
            // dimensions, so the caller's size only counts when cache is null; setSize then copies
            // it into the field and requests layout if it changed.
            imageSize = cache != null ?
                    new Point(cache.getWidth(), cache.getHeight()) : imageSize;
            setSize(imageSize);
            // Cleared so the new entry can be published once through showBitmap.
            loadScheduled = false;

            // Decide whether to redraw or to load
            if (cache == null) {
                // With no entry there is nothing to load, so the view only redraws to show the
                // placeholder.
                postInvalidate();
            } else {
                scheduleLoad();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Warns when a non-exact spec arrives, the background executor flag is set and no size is
        // known yet; measuring then falls back to the spec sizes.
        if ((widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY)
                && FlipboardManager.sharedInstance.useBackgroundExecutor
                && (imageSize == null || imageSize.x == 0 || imageSize.y == 0)) {
            System.err.println("ImageView was measured before setting how big it was be");
        }

        // A zero dimension skips the aspect-ratio logic, which also avoids dividing by zero.
        if (imageSize != null && imageSize.x != 0 && imageSize.y != 0) {
            float trueRatio = (float)imageSize.x / (float)imageSize.y;
            if (widthMode == MeasureSpec.EXACTLY) {
                // Example: exact width 300, image 600x400, ratio 1.5, so natural height is 200,
                // capped by an AT_MOST height.
                int nativeHeight = (int) ((float)width / trueRatio);
                if (heightMode != MeasureSpec.EXACTLY) {
                    if (heightMode == MeasureSpec.AT_MOST) {
                        height = Math.min(height, nativeHeight);
                    } else {
                        height = nativeHeight;
                    }
                }
            } else if (widthMode == MeasureSpec.AT_MOST) {
                if (heightMode == MeasureSpec.EXACTLY) {
                    int nativeWidth = (int) ((float)height * trueRatio);
                    width = Math.min(width, nativeWidth);
                } else if (heightMode == MeasureSpec.AT_MOST) {
                    // Both bounds larger than the image means the image keeps its natural size; a
                    // bound equal to it takes the scaling branch at scale 1.
                    if (height > imageSize.y && width > imageSize.x) {
                        // the area I have is bigger than my image, so I can just be my natural size
                        width = imageSize.x;
                        height = imageSize.y;
                    } else {
                        // Otherwise scale the image down so that both dimensions fit
                        float scale = Math.max((float)imageSize.x / width, (float)imageSize.y / height);
                        width = (int) ((float)imageSize.x / scale);
                        height = (int) ((float)imageSize.y / scale);
                    }
                } else {
                    int nativeHeight = (int) ((float)width / trueRatio);
                    height = nativeHeight;
                }
            } else {
                // With an unspecified width the height comes from its own mode or the image, and
                // the width follows from the ratio.
                if (heightMode != MeasureSpec.EXACTLY) {
                    if (heightMode == MeasureSpec.AT_MOST) {
                        height = Math.min(height, imageSize.y);
                    } else {
                        height = imageSize.y;
                    }
                }
                width = (int) ((float)height * trueRatio);
            }


        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A new size makes the old crop wrong, so the scaled entry is dropped; onStateChanged then
        // runs the load path again for the current page offset.
        if (changed && scaledBitmap != null) {
            scaledBitmap.release();
            scaledBitmap = null;
        }
        if (changed && bitmap != null) {
            onStateChanged(FlipboardUtil.isFlipboardContextReady(this), flipOffset);
        }
    }

    @Override
    protected synchronized void onAttachedToWindow() {
        attached = true;
        // Only views with movie content listen for flips and mark their FlippingContainer ancestor
        // loaded.
        if ((movie != null || movieDownload != null) && !flippingListened) {
            flippingListened = true;
            if (!flipRegistered) {
                FlipUtil.addListener(this);
                flipRegistered = true;
            }

            FlipboardUtil.applyToAncestorOfType(this, FlippingContainer.class, new Callback<FlippingContainer>() {
                @Override
                public final void onResult(FlippingContainer candidate) {
                    candidate.loaded = true;
                }
            });
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        super.onAttachedToWindow();
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
        // MIN_VALUE stops runnables queued by showBitmap from publishing to the owner after
        // detach.
        flipOffset = Integer.MIN_VALUE;
        if (scaledBitmap != null) {
            // With recycle set, each entry gets an extra BitmapCache.release before its own
            // release.
            if (recycle) {
                BitmapCache.instance.release(scaledBitmap);
            }
            scaledBitmap.release();
            scaledBitmap = null;
        }
        if (bitmap != null) {
            if (recycle) {
                BitmapCache.instance.release(bitmap);
            }
            bitmap.release();
            bitmap = null;
        }
        if (flipRegistered) {
            FlipUtil.removeListener(this);
            flipRegistered = false;
        }
    }

    @Override
    public final synchronized void onStateChanged(boolean displayed, int offset) {
        // offset is the page distance supplied by the caller, and 0 is the page that animates
        // movies; the value also bounds loading in scheduleLoad.
        flipOffset = offset;
        this.displayed = displayed;
        if (displayed) {
            if (movieDownload == null) {
                // Still images just load; movie content goes through the offset checks below.
                scheduleLoad();
            } else {
                if (flipOffset == 0) {
                    reanimateMovie();
                    // A movie with duration 0 has one frame and needs no redraw loop.
                    if (movie != null && movie.duration() > 0) {
                        invalidate();
                    }
                }

                // On API 16 and later offsets -1, 0 and 1 keep the movie, and before that only 0
                // does; offset 0 starts the loader at once, neighbours after 500 ms.
                if (Math.abs(offset) <= sdkSupportsHardwareLayer) {
                    if (offset == 0) {
                        cancelMovieLoad();
                    } else {
                        // Neighbouring page: start the movie loader after a short delay
                        FlipboardManager.sharedInstance.postOnMainDelayed(500, new Runnable() {
                            @Override
                            public void run() {
                                cancelMovieLoad();
                            }
                        });
                    }
                } else {
                    // Pages further away drop the decoded movie and stop listening, while
                    // movieDownload stays so it can be loaded again when the page comes close.
                    movie = null;
                    if (flipRegistered) {
                        FlipUtil.removeListener(this);
                        flipRegistered = false;
                    }
                    applyLayerType(LayerType.none);
                }
            }


        } else {
            // A hidden view drops only the decoded movie, keeping movieDownload for reloading.
            movie = null;
        }
    }

    /**
     * Called by the runnable scheduleLoad posts to the BitmapCache handler. It returns the
     * existing scaled entry, or null with no source. A view with no laid-out content size does no
     * work and returns scaledBitmap unchanged. Otherwise it computes sourceRect, viewRect and
     * imageBounds, picks or builds the entry to draw, and stores it in scaledBitmap.
     */
    final synchronized CachedBitmap prepareBitmap() {
        CachedBitmap result;
        if (bitmap == null || scaledBitmap != null) {
            return scaledBitmap;
        } else {
            int vw = getWidth() - (getPaddingLeft() + getPaddingRight());
            int vh = getHeight() - (getPaddingTop() + getPaddingBottom());
            if (vw > 0 && vh > 0) {
                int bitmapWidthPixels = bitmap.getWidth();
                int bitmapHeightPixels = bitmap.getHeight();
                if (bitmapSize == null) {
                    bitmapSize = new Point(bitmapWidthPixels, bitmapHeightPixels);
                } else {
                    bitmapSize.set(bitmapWidthPixels, bitmapHeightPixels);
                }

                sourceRect = new Rect(0, 0, bitmapWidthPixels, bitmapHeightPixels);
                viewRect = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + vw, getPaddingTop() + vh);
                switch (align) {
                    case FILL:
                        // When the bitmap is wider than the view, FILL keeps full height and crops
                        // width. Example: 1000x500 into 300x300 gives a crop 500 wide, 500 spare,
                        // left 250 at focus 0.5, so source (250,0,750,500) and imageBounds from
                        // -150 to 450.
                        if ((float)bitmapWidthPixels / (float)bitmapHeightPixels > (float)vw / (float)vh) {
                            int sourceCropWidth = vw * bitmapHeightPixels / vh;
                            int left = (int) Math.max(0.0f, Math.min(bitmapWidthPixels - sourceCropWidth, (bitmapWidthPixels - sourceCropWidth) * focusPoint.x));
                            sourceRect = new Rect(left, 0, left + sourceCropWidth, bitmapHeightPixels);
                            imageBounds = new RectF(-sourceRect.left * vh / bitmapHeightPixels, getPaddingTop(), (-sourceRect.left + bitmapWidthPixels) * vh / bitmapHeightPixels, vh + getPaddingTop());
                        } else {
                            // A taller bitmap keeps full width and crops height: 500x1000 into
                            // 300x300 gives a crop 500 high and top 150 at focus 0.3, so source
                            // (0,150,500,650).
                            int sourceCropHeight = vh * bitmapWidthPixels / vw;
                            int top = (int) Math.max(0.0f, Math.min(bitmapHeightPixels - sourceCropHeight, (bitmapHeightPixels - sourceCropHeight) * focusPoint.y));
                            sourceRect = new Rect(0, top, bitmapWidthPixels, top + sourceCropHeight);
                            imageBounds = new RectF(getPaddingLeft(), -sourceRect.top * vw / bitmapWidthPixels, getPaddingLeft() + vw, vw * (-sourceRect.top + bitmapHeightPixels) / bitmapWidthPixels);
                        }
                        break;
                    case FIT:
                        // FIT shrinks the whole bitmap to fit and centres it. Example: 1000x500 in
                        // 300x300 takes the else branch with ratio 0.3, drawn height 150 and top
                        // 75, so viewRect spans rows 75 to 225.
                        if ((float)bitmapWidthPixels / (float)bitmapHeightPixels < (float)vw / (float)vh) {
                            float ratio = (float)vh / (float)bitmapHeightPixels;
                            int left = (vw - (int)((float)bitmapWidthPixels * ratio)) / 2;
                            viewRect = new RectF(left, getPaddingTop(), left + ratio * (float)bitmapWidthPixels, vh + getPaddingTop());
                        } else {
                            float ratio = (float)vw / (float)bitmapWidthPixels;
                            int top = (vh - (int)((float)bitmapHeightPixels * ratio)) / 2;
                            viewRect = new RectF(getPaddingLeft(), top, vw + getPaddingLeft(), top + ratio * (float)bitmapHeightPixels);
                        }
                        imageBounds = new RectF(viewRect);
                        break;
                }

                result = scaledBitmap;
                // Scaling applies when enabled or when the bitmap exceeds the recorded canvas
                // limits.
                if (scaling || bitmapWidthPixels > maxBitmapWidth || bitmapHeightPixels > maxBitmapHeight) {
                    // A source wider than its target is scaled down by the width ratio, e.g. a
                    // 500-pixel crop into 300 uses 0.6. On success the result is drawn whole, so
                    // sourceRect becomes its full area.
                    if (sourceRect.width() > viewRect.width()) {
                        bitmap = BitmapCache.instance.retain(bitmap);

                        result = bitmap.scale(sourceRect, viewRect.width() / sourceRect.width());
                        if (result != null) {
                            sourceRect = new Rect(0, 0, result.getWidth(), result.getHeight());
                        }
                    } else if (sourceRect.width() * sourceRect.height() - viewRect.width() * viewRect.height() > 50000.0f) {
                        bitmap = BitmapCache.instance.retain(bitmap);
                        result = bitmap.scale(sourceRect, 1.0f);
                        sourceRect = new Rect(0, 0, sourceRect.width(), sourceRect.height());
                    }
                }

                scaledBitmap = result;
                // Without a scaled copy, a retained reference to the source is drawn, so
                // scaledBitmap is released the same way in both cases.
                if (result == null) {
                    result = BitmapCache.instance.retain(bitmap);
                    scaledBitmap = result;
                }

                if (result != null) {
                    if (decodedSize == null) {
                        decodedSize = new Point(result.getWidth(), result.getHeight());
                    } else {
                        decodedSize.set(result.getWidth(), result.getHeight());
                    }

                    if (clipRound) {
                        float ww = viewRect.width();
                        float wh = viewRect.height();
                        clipBounds.set(0, 0, ww, wh);
                        // Using the smaller side as radius rounds the rectangle into a circle or a
                        // pill.
                        roundRadius = Math.min(ww, wh);

                        sourceRectF.set(sourceRect);
                        shaderMatrix.reset();
                        // The shader maps the source region centred into viewRect, matching where
                        // the plain path would draw it.
                        shaderMatrix.setRectToRect(sourceRectF, viewRect, Matrix.ScaleToFit.CENTER);

                        // load runs on the calling thread, which for scheduleLoad is the
                        // BitmapCache handler.
                        Bitmap bmp = result.load();
                        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        shader.setLocalMatrix(shaderMatrix);

                        shaderPaint.setAntiAlias(true);
                        shaderPaint.setShader(shader);
                    }

                    // This passes the source entry, which is published only if it is already
                    // loaded and nothing has been published yet.
                    showBitmap(bitmap);
                }
            } else {
                result = scaledBitmap;
            }

            return result;
        }
    }

    /**
     * Load the image as a background task.
     */
    private synchronized void scheduleLoad() {
        // Loads only when nothing drawable is ready and the page offset is from -4 to 6; MIN_VALUE
        // after detach falls outside. Otherwise the existing entry is offered to showBitmap, which
        // does nothing unless it is loaded.
        boolean needToLoad = (scaledBitmap == null) || !scaledBitmap.isLoaded();
        if (needToLoad && !isInEditMode() && flipOffset >= -4 && flipOffset <= 6) {
            BitmapCache.instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    CachedBitmap result = prepareBitmap();

                    // Loading off the UI thread and then invalidating lets onDraw draw the bitmap
                    // without decoding it.
                    if (result != null) {
                        result.load();
                        postInvalidate();

                        // We might have recently loaded a new bitmap
                        showBitmap(result);
                    }
                }
            });
        } else {
            showBitmap(scaledBitmap);
        }
    }

    final void cancelMovieLoad() {
        // Despite the name, this executes the loader on the thread pool; the compareAndSet lets
        // one run at a time start, and onPostExecute clears the flag.
        if (movieLoader != null && movieLoading != null && movieLoading.compareAndSet(false, true)) {
            FlipboardUtil.executeOnThreadPool(movieLoader);
        }
    }

    public final boolean hasContent() {
        return (scaledBitmap != null && scaledBitmap.isLoaded()) || movie != null;
    }

    /**
     * none maps to layer type 0, software and hardware to the View layer constants.
     */
    private static enum LayerType {none, software, hardware};
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Only hardware canvases report the real texture limits that prepareBitmap compares bitmap
        // sizes to.
        if (canvas.isHardwareAccelerated()) {
            maxBitmapWidth = canvas.getMaximumBitmapWidth();
            maxBitmapHeight = canvas.getMaximumBitmapHeight();
        }

        // imageMatrix is applied on top of the canvas's current transform, not in place of it.
        if (imageMatrix != null && !imageMatrix.isIdentity()) {
            Matrix canvasMatrix = canvas.getMatrix();
            canvasMatrix.preConcat(imageMatrix);
            canvas.setMatrix(canvasMatrix);
        }

        if (movie != null) {
            if (movie.duration() > 0) {
                long now = SystemClock.elapsedRealtime();
                if (!flipping) {
                    // Frame time wraps at the duration, e.g. 2350 ms since start with a 1000 ms
                    // movie shows 350; while flipping the last time is reused, which freezes the
                    // frame.
                    movieTime = (int)((now - movieStartTime) % movie.duration());
                }
                movie.setTime(movieTime);

                if (flipOffset == 0 && displayed && !flipping) {
                    // Redraws about every 44 ms only for the displayed page at offset 0 while not
                    // flipping.
                    this.postInvalidateDelayed(44);
                }
            }

            canvas.save();
            if (imageSize != null && imageSize.x > 0 && imageSize.y > 0) {
                float widthDiff = (float)getWidth() / (float)imageSize.x;
                float heightDiff = (float)getHeight() / (float)imageSize.y;
                float maxDiff;
                // Centres the natural-size movie, then scales it about its centre: a 200x200 movie
                // in 400x300 uses 1.5 for FIT and 2 otherwise.
                canvas.translate((getWidth() - imageSize.x) / 2, (getHeight() - imageSize.y) / 2);
                if (align == FLImageView$Align.FIT) {
                    maxDiff = Math.min(widthDiff, heightDiff);
                } else {
                    maxDiff = Math.max(widthDiff, heightDiff);
                }

                movie.width();
                canvas.scale(maxDiff, maxDiff, imageSize.x / 2, imageSize.y / 2);
            }

            movie.draw(canvas, 0, 0);
            canvas.restore();
        } else if (movieDownload == null) {
            try {
                if (allowPreloadOnUiThread && scaledBitmap != null && !scaledBitmap.isLoaded()) {
                    scaledBitmap.load();
                    showBitmap(scaledBitmap);
                }
                boolean fadeStarted = false;
                // A pending fade starts on the first draw after the entry loads, and only on the
                // current page with a hardware canvas; fade is cleared on that draw even when no
                // animation starts.
                if (fade) {
                    if (scaledBitmap != null && scaledBitmap.isLoaded()) {
                        fade = false;
                        if (flipOffset == 0) {
                            if (canvas.isHardwareAccelerated()) {
                                int width = getWidth();
                                int height = getHeight();
                                // A hardware layer larger than the screen is not created; the case
                                // is reported instead, and the fade then runs without a layer.
                                if (width > screenWidth || height > screenHeight) {
                                    if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                                        ExceptionHandler.saveException(new RuntimeException("Tried to set huge layer"), new HockeyAppCrashListener() {
                                            @Override
                                            public final String getExtraInfo() {
                                                return "Request size for layer was " + getWidth() + "x" + getHeight()
                                                        + "\nScreen is  " + screenWidth + "x" + screenHeight;
                                            }
                                        });
                                    } else {
                                        UsageLogger.log(UsageEvent$EventAction.unwanted, "bitmap_bigger_than_screen");
                                    }
                                } else {
                                    applyLayerType(LayerType.hardware);
                                }

                                setAlpha(0);
                                ViewPropertyAnimator animator = animate().alpha(1.0f)
                                        .setDuration(300).setInterpolator(interpolator);
                                animator.setListener(animatorListener);
                                fadeStarted = true;
                            }
                        }
                        // While the fade starts, this frame shows only the placeholder; later
                        // frames draw the bitmap as alpha rises.
                        if (fadeStarted) {
                            // Keep showing the placeholder while the fade-in runs
                            if (placeholder != null) {
                                placeholder.setBounds(0, 0, getWidth(), getHeight());
                                placeholder.draw(canvas);
                            }
                            return;
                        }
                    } else {
                        // Until the entry loads, a pending fade shows only the placeholder and
                        // skips the foreground and overlay.
                        if (placeholder != null) {
                            placeholder.setBounds(0, 0, getWidth(), getHeight());
                            placeholder.draw(canvas);
                        }
                        return;
                    }
                }

                // The background is drawn whenever the image may leave parts uncovered: FIT
                // letterboxing, no loaded entry, or a bitmap with transparency.
                if (fade || align == FLImageView$Align.FIT || scaledBitmap == null || !scaledBitmap.isLoaded() || scaledBitmap.hasAlpha2()) {
                    super.onDraw(canvas);
                }

                if (scaledBitmap != null && scaledBitmap.isLoaded()) {
                    if (clipRound) {
                        Canvas saveCanvas = canvas;
                        final float radius = this.roundRadius;
                        final RectF rect = this.clipBounds;
                        final Paint paint = this.shaderPaint;
                        // The shader already holds the scaled image, so one rounded rectangle at
                        // clipBounds paints the clipped bitmap.
                        saveCanvas.drawRoundRect(rect, radius, radius, paint);
                    } else {
                        scaledBitmap.draw(canvas, sourceRect, viewRect, bitmapPaint);
                    }
                } else {
                    if (placeholder != null) {
                        placeholder.setBounds(0, 0, getWidth(), getHeight());
                        placeholder.draw(canvas);
                    }
                    // A draw without a loaded entry asks for the load again, so a skipped or
                    // failed load is retried on the next frame.
                    if (scaledBitmap != null) {
                        scheduleLoad();
                    }
                }
                if (this.foreground != null) {
                    foreground.setBounds(0, 0, getWidth(), getHeight());
                    foreground.draw(canvas);
                }

                if (overlayRect != null && overlayPaint != null) {
                    canvas.drawRect(overlayRect, overlayPaint);
                }
            } catch (RuntimeException e) {
                // Drawing a recycled bitmap is logged and skipped
                if (e.getMessage() != null && e.getMessage().contains("recycled bitmap")) {
                    Log.mainLog.error("%-E", e);
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Publishes at most once per setBitmapWithFocus call, and only loaded entries; the UI-thread
     * check of flipOffset skips views detached in the meantime.
     */
    private synchronized void showBitmap(final CachedBitmap toDisplay) {
        if (toDisplay != null && toDisplay.isLoaded() && !loadScheduled) {
            loadScheduled = true;

            FlipboardManager.sharedInstance.runOnUiThread(new Runnable () {
                @Override
                public void run() {
                    if (flipOffset != Integer.MIN_VALUE) {
                        publishBitmap(toDisplay);
                    }
                }
            });
        }
    }

    protected final void publishBitmap(CachedBitmap bmp) {
        // bmp may be null when setMovie publishes before any still bitmap is set.
        imageView.notifyImageReady(bmp);
    }

    @Override
    public boolean isOpaque() {
        // Never opaque, since letterboxing, transparency and the fade all leave the background
        // showing.
        return false;
    }

    @Override
    public void postInvalidate() {
        try {
            // A NullPointerException from the framework call is logged as a warning and the
            // invalidate is dropped.
            super.postInvalidate();
        } catch (NullPointerException npe) {
            Log.mainLog.warn("%-e", npe);
        }
    }

    void setFade(boolean fade) {
        this.fade = fade;
    }

    void setSize(final Point size) {
        // Must be called on the UI thread; layout is requested only when the size actually
        // changes.
        FlipboardManager.sharedInstance.checkUiThread("FLBitmapView:setSize");
        if (!StringUtil.isEqual(size, imageSize)) {
            imageSize = size;
            requestLayout();
        }
    }

    void setMovie(Movie movie) {
        FlipboardManager.sharedInstance.checkUiThread("FLBitmapView:setMovie");
        // Registers for flip messages only while attached; onAttachedToWindow covers the other
        // case.
        if (!flipRegistered && attached) {
            FlipUtil.addListener(this);
            flipRegistered = true;
        }
        this.movie = movie;
        // movie must be non-null, and playback restarts at time zero.
        movie.setTime(0);
        if (imageSize == null) {
            imageSize = new Point(movie.width(), movie.height());
            requestLayout();
        } else if (imageSize.x != movie.width() || imageSize.y != movie.height()) {
            imageSize = new Point(movie.width(), movie.height());
            requestLayout();
            UsageLogger.log(UsageEvent$EventAction.unwanted, "wrong_image_size_gif");
        }
        fade = false;
        // Movies draw through a software layer, and any pending fade is dropped.
        this.applyLayerType(LayerType.software);
        publishBitmap(bitmap);
    }

    private void applyLayerType(LayerType layerOption) {
        int targetLayerType = 0;
        switch (layerOption) {
            case software:
                targetLayerType = LAYER_TYPE_SOFTWARE;
                break;
            case hardware:
                targetLayerType = LAYER_TYPE_HARDWARE;
                break;
        }

        // Calls setLayerType only on a change, since each call can rebuild the layer.
        if (targetLayerType != getLayerType()) {
            setLayerType(targetLayerType, null);
        }
    }

    /**
     * Sets up a new running flag, the download and its announced size, then builds the loader. If
     * attached at offset 0, or 1 on API 16 and later, the loader starts now; other offsets wait
     * for onStateChanged.
     */
    final void setMovieSource(Download download, Point imageSize) {
        movieLoading = new AtomicBoolean();
        movieDownload = download;
        this.imageSize = imageSize;
        startMovieLoader();
        if (attached) {
            if (flipOffset >= 0 && flipOffset <= sdkSupportsHardwareLayer) {
                cancelMovieLoad();
            }

            if (!flippingListened) {
                flippingListened = true;
                FlipboardUtil.applyToAncestorOfType(this, FlippingContainer.class, new Callback<FlippingContainer>() {
                    @Override
                    public final void onResult(FlippingContainer candidate) {
                        candidate.loaded = true;
                    }
                });
            }
        }
    }

    final void startMovieLoader() {
        // Builds the task without executing it; cancelMovieLoad is what runs it.
        movieLoader = new AsyncTask<Object, Object, Object>() {
            @Override
            protected final Object doInBackground(Object ... params) {
                final FLBitmapView view = FLBitmapView.this;
                // Read at the start of the run, so a reset during decoding makes both later
                // generation checks fail.
                final int startGeneration = generation.get();
                final Download download = view.movieDownload;
                // Skips the work when the download was cleared or a movie is already showing.
                if (download != null && view.movie == null) {
                    Movie movie = null;
                    final Reference<Movie> movieReference = movieCache.get(download);
                    if (movieReference != null) {
                        movie = movieReference.get();
                    }
                    if (movie == null) {
                        // Bytes come from the download's failure image source.
                        ImageSource data = download.failure;
                        byte[] input = null;
                        try {
                            input = data.readBytes();
                            movie = Movie.decodeByteArray(input, 0, input != null ? input.length : 0);

                            // Locks the shared cache so runs from different views do not prune and
                            // insert at the same time.
                            synchronized (movieCache) {
                                List<Download> toRemove = new LinkedList<Download>();
                                for (Download cacheDownload: movieCache.snapshot().keySet()) {
                                    if (movieCache.get(cacheDownload).get() == null) {
                                        toRemove.add(cacheDownload);
                                    }
                                }

                                for (Download toRemoveDownload: toRemove) {
                                    movieCache.remove(toRemoveDownload);
                                }

                                movieCache.put(download, new SoftReference<Movie>(movie));
                            }
                        } catch (IOException e) {
                            // A read failure falls back to the download's still bitmap on the UI
                            // thread and clears movieDownload so the bitmap path in onDraw takes
                            // over.
                            view.movieDownload = null;
                            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setBitmap(BitmapCache.instance.getDownloadEntry(download, false));
                                }
                            });
                            movie = null;
                        } catch (OutOfMemoryError e) {
                            // On running out of memory the bitmap cache is purged first, then the
                            // view falls back to the still bitmap as for a read failure.
                            BitmapCache.instance.emergencyPurge(0);
                            view.movieDownload = null;
                            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setBitmap(BitmapCache.instance.getDownloadEntry(download, false));
                                }
                            });
                            movie = null;
                        }
                    }

                    if (movie != null && view.generation.get() == startGeneration) {
                        final Movie readyMovie = movie;
                        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because reset may have run after
                                // the post.
                                if (view.generation.get() == startGeneration) {
                                    // A movie with duration 0 is treated as a still image and
                                    // replaced by the download's bitmap.
                                    if (readyMovie.duration() > 0) {
                                        view.setMovie(readyMovie);
                                    } else if (download != null) {
                                        view.setBitmap(BitmapCache.instance.getDownloadEntry(download, false));
                                        view.movieDownload = null;
                                    }
                                }
                            }
                        });
                    }
                }
                return null;
            }

            @Override
            protected final void onPostExecute(Object o) {
                // A cancelled task builds no successor, so no further loads happen until a new
                // source is set.
                if (this.isCancelled()) {
                    return ;
                }
                invalidate();
                // AsyncTask instances run only once, so a fresh loader is built for the next
                // request.
                startMovieLoader();

                // Clears the running flag so cancelMovieLoad can start the next run.
                if (!FLBitmapView.this.movieLoading.getAndSet(false)) {
                    imageLog.error("Done loading movie, but according to the boolean we were already done");
                }
            }
        };
    }

    /**
     * Must be called on the UI thread. It clears the flip freeze and moves the start time so
     * onDraw resumes at the frozen movieTime.
     */
    final void reanimateMovie() {
        FlipboardManager.sharedInstance.checkUiThread("FlBitmapView:reanimateMovie");
        if (flipping) {
            flipping = false;
            if (movie != null) {
                // Example: clock 10350, duration 1000, frozen time 200 gives start 350 - 200 =
                // 150, and (10350 - 150) % 1000 is 200 again.
                movieStartTime = (int) (SystemClock.elapsedRealtime() % movie.duration()) - movieTime;
                invalidate();
            }
        }
    }
}
