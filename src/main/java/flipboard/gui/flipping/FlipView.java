package flipboard.gui.flipping;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Region;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.ContainerView;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.MathUtil;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.usage.UsageLogger;
import flipboard.util.HappyUserStats;
import flipboard.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base view that renders pages through an OpenGL surface and turns drags or programmatic requests
 * into page flips.
 */
public abstract class FlipView extends ContainerView implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The observed touch start position in pixels
     */
    protected float downY, downX;

    /**
     * Whether or not touch is enabled
     */
    protected boolean canTouch = true;

    /**
     * The view container's width
     */
    public int viewWidth;

    /**
     * The view container's height
     */
    public int viewHeight;

    /**
     * Clamped touch offset from the view center when the flip started
     */
    public float dragOffset;

    /**
     * Difference between the clamped start offset and dragOffset
     */
    public float dragRemainder;

    /**
     * Current flip angle in radians, 0..pi
     */
    protected float flipAngle;

    /**
     * Last touch event's angle
     */
    protected float previousAngle;

    /**
     * Angle change per step of the current flip
     */
    protected float flipVelocity;

    /**
     * True if flipping past the first or the last page
     */
    protected boolean atEnd;

    /**
     * The GLSurfaceView the pages are rendered in
     */
    protected GLSurfaceView glView;

    /**
     * The renderer drawing the pages
     */
    public FlipRenderer renderer;

    /**
     * The direction of the current flip
     */
    protected FlipUtil$Direction currentDirection;

    /**
     * Timestamp of last flip
     */
    protected long lastFlipTime;

    /**
     * Timestamp of last touch event, for performance monitoring
     */
    protected long lastTouchTime;

    /**
     * The touch slop in pixels
     */
    public final int touchSlop;

    /**
     * The current page index
     */
    public int currentIndex;

    public int initialIndex;

    /**
     * Index stored on a page when its flip starts
     */
    protected int lastIndex;

    /**
     * True once the current touch was cancelled by a sideways drag
     */
    protected boolean touchCancelled;

    /**
     * The number of ongoing flips, both animated and manual
     */
    protected AtomicInteger runningFlips = new AtomicInteger();

    /**
     * The time in milliseconds flip animations should take
     */
    private final int flipDuration;

    /**
     * The last touch position relative to the center of the view
     */
    private float touchOffset;

    /**
     * Time of the last resume
     */
    protected long lastResumeTime;

    public int flipCount;

    /**
     * True when the flipping direction is vertical
     */
    public boolean isVertical;

    /**
     * True if "flip up at end to reload" is enabled
     */
    public boolean flipToRefresh = true;

    public static final Log LOG = Log.getLog("flipper");

    /**
     * Construct an empty <code>FlipView</code>.
     */
    public FlipView(final Context context) {
        super(context);

        // The counter is static, so a new view starts from zero rather than inheriting counts from
        // a previous one.
        FlipUtil.clearRunningAnimations();
        glView = new FlipGlSurfaceView(this, context);
        this.addView(glView);
        // Eight bits per channel including alpha and a 16-bit depth buffer, so the translucent
        // surface can blend over the views beneath.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);// use an alpha buffer
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glView.setZOrderOnTop(true);
        renderer = new FlipRenderer(this);
        glView.setRenderer(renderer);
        renderer.maxCachedTiles = getDesiredNumberOfTextures();
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        final ViewConfiguration config = ViewConfiguration.get(context);
        this.touchSlop = config.getScaledTouchSlop();

        currentIndex = 0;
        initialIndex = 1;

        if (FlipboardApplication.instance.shouldForcePortrait()) {
            flipDuration = 550;
        } else {
            flipDuration = 350;
        }

        // Assumes the context is a FlipboardActivity; only one flip view per activity stays
        // active, so the old one is paused first.
        FlipboardActivity activity = (FlipboardActivity) context;
        if (activity.flipView != null) {
            activity.flipView.onPause();
        }
        activity.flipView = this;
    }

    @Override
    public boolean gatherTransparentRegion(Region region) {
        // Keeps the whole area as transparent region so the translucent surface on top still shows
        // the content behind it.
        return true;
    }


    /**
     * Returns how many page textures the renderer should keep.
     *
     * @return number of simultaneous paginations
     */
    public int getDesiredNumberOfTextures() {
        return 4;
    }

    /**
     * Returns the current page index.
     */
    public int getCurrentViewIndex() {
        return currentIndex;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    public boolean isFlipEnabled() {
        return true;
    }

    /**
     * Main touch handler, handles interactive dragging and animation startup
     *
     * @param event from Android
     * @return true if the drag passed the touch slop
     */
    private boolean handleTouch(MotionEvent event) {
        lastTouchTime = SystemClock.elapsedRealtime();

        // a new touch clears the cancelled state
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a new down event clears a sideways cancellation; every other event of a
            // cancelled gesture is ignored.
            touchCancelled = false;
        }

        if (touchCancelled) {
            return false;
        }

        // Masking drops the pointer index bits so multi-touch actions compare with the plain
        // constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // ignore touches while there is no tile for the current page
        if (renderer.getTile(currentIndex) == null) {
            return false;
        }

        if (event.getPointerCount() > 1) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                touchOffset = touchPosition(event);

                return false;
            case MotionEvent.ACTION_MOVE:
                if (!isFlipEnabled() && (runningFlips.get() > 0)) {
                    return false;
                }

                // drag distance along and across the flip axis
                float vt;
                float hz;

                if (isVertical) {
                    vt = downY - event.getY();
                    hz = downX - event.getX();
                } else {
                    vt = downX - event.getX();
                    hz = downY - event.getY();
                }

                hz = Math.abs(hz);

                // A drag is cancelled only when it goes farther across the flip axis than the
                // cancel distance and also farther than along it.
                if (hz > getCancelDistance() && hz > Math.abs(vt)) {
                    touchCancelled = true;
                    return false;
                }

                // Dragging forward past the slop flips to the next page, backward past it to the
                // previous one; the event is claimed even if no tile was ready.
                if (vt > touchSlop) {
                    getNextView();
                    if (startFlip(FlipUtil$Direction.NEXT, event.getX(), event.getY()) != null) {
                        handleDrag(event);
                    }
                    return true;
                }

                if (vt < -touchSlop) {
                    getPreviousView();
                    if (startFlip(FlipUtil$Direction.PREVIOUS, event.getX(), event.getY()) != null) {
                        handleDrag(event);
                    }
                    return true;
                }

                // stay offset with the drag position
                touchOffset = touchPosition(event);

                break;
        }

        return false;
    }


    protected final SinglePage startFlip(final FlipUtil$Direction direction, final float x, final float y) {
        return startFlip(direction, x, y, false);
    }

    /**
     * Starts a flip by capturing the widget rendering state into a texture
     *
     * @param direction      the direction the flip will take
     * @param x              x coordinate of touch
     * @param y              y coordinate of touch
     * @param wantFormerTile use the existing tile without preparing the views
     * @return the flipping page, or null if no tile was available
     */
    protected SinglePage startFlip(final FlipUtil$Direction direction, final float x, float y, final boolean wantFormerTile) {
        FlipUtil.addFlipStartedListener(this);
        HappyUserStats.notifyStatsChanged();

        int viewIndex;
        int nextIndex;
        switch (direction) {
            case NEXT:
                viewIndex = currentIndex;
                nextIndex = currentIndex + 1;
                // atEnd marks a rubber-band flip past the last page or before the first, which is
                // damped and springs back.
                atEnd = (currentIndex == getNumberOfPages() - 1);
                // A next flip starts fully turned at pi and moves toward 0; a previous flip starts
                // at 0.
                previousAngle = (float) Math.PI;
                flipAngle = (float) Math.PI;
                flipVelocity = 0;
                break;
            case PREVIOUS:
                viewIndex = currentIndex - 1;
                atEnd = (currentIndex == 0);
                previousAngle = 0;
                flipAngle = 0;
                flipVelocity = 0;
                nextIndex = currentIndex;
                break;
            default:
                viewIndex = nextIndex = -1;
        }

        if (atEnd) {
            this.performHapticFeedback(1);
        }

        // prepare the current view tile first
        SinglePage page;
        if (wantFormerTile) {
            page = renderer.getTile(viewIndex);
        } else {
            page = prepareView(viewIndex);
            // prepare the next view but skip tiles
            prepareView(nextIndex);
        }
        if (page == null) {
            // no tile available
            return null;
        }

        // let the renderer know there's a flip in progress
        renderer.flipInProgress = true;

        // Captured before the tile is set up and stored on the page as page.lastIndex.
        int index = lastIndex;
        // Until canTouch is set again, touch events drive the ongoing drag instead of starting a
        // new flip.
        canTouch = false;

        float c;
        if (isVertical) {
            c = viewHeight / 2;
        } else {
            c = viewWidth / 2;
            // horizontal flips use the x coordinate
            y = x;
        }
        // Offset of the touch from the center along the flip axis, clamped to half the view size.
        final float offset = MathUtil.clamp(y - c, -c, +c);

        dragOffset = offset;
        // The pivot offset is kept at least a quarter of the view from the center so the acos in
        // handleDrag has a usable range; for a 1000 px wide view with c = 500 and a touch at x =
        // 600, offset is 100, dragOffset is 250 and dragRemainder is -150.
        if (dragOffset >= 0) {
            dragOffset = Math.max(dragOffset, c / 2);
        } else {
            dragOffset = Math.min(dragOffset, -c / 2);
        }
        dragRemainder = offset - dragOffset;

        currentDirection = direction;
        lastFlipTime = System.currentTimeMillis();

        // Each page is counted in runningFlips only once, even if its flip is restarted.
        if (!page.flipping) {
            runningFlips.incrementAndGet();
            page.flipping = true;
        }

        page.loading = true;
        page.drawCount = 0;
        page.lastIndex = index;
        page.pending = false;

        page.setAngle(flipAngle);

        if (FlipboardManager.sharedInstance.getConfigSetting().LogStartFlipTime) {
            //  log start flip time
            UsageLogger.log(UsageEvent$EventAction.timing, Format.format("start_flip_%s_time", direction.name().toLowerCase()), SystemClock.elapsedRealtime() - lastTouchTime);
        }
        return page;
    }

    /**
     * Drags the current flip unless touch is disabled or the touch was cancelled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchCancelled || canTouch) {
            if (!handleTouch(event)) {
                if (touchCancelled) {
                    return false;
                }
            }
        } else {
            handleDrag(event);
        }
        return true;
    }

    private void handleDrag(final MotionEvent event) {
        // The tile lookup is made under the renderer lock, the same lock used for the tile loops
        // in onResume and onPause.
        renderer.acquireLock("onTouchEvent");

        SinglePage page;
        try {
            if (currentDirection == FlipUtil$Direction.NEXT) {
                page = renderer.getTile(currentIndex);
            } else {
                page = renderer.getTile(currentIndex - 1);
            }
        } finally {
            renderer.releaseLock();
        }

        if (page == null) {
            LOG.warn("No valid page in onTouchEvent, this is probably a bug.");
            return;
        }

        boolean draggingStopped = false;
        float angle = 0f;
        if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
            page.loading = true;

            final float o2 = touchPosition(event);

            // An event at the same position as the last one is not counted as movement and leaves
            // the angle and velocity unchanged.
            draggingStopped = (touchOffset == o2);

            if (!draggingStopped) {
                touchOffset = o2;
                float offset = dragOffset - o2 + dragRemainder;
                if (currentDirection == FlipUtil$Direction.NEXT) {
                    offset += -Math.abs(dragOffset);
                } else {
                    offset += Math.abs(dragOffset);
                }

                final float dragFactor = Math.abs(dragOffset);
                // Maps the drag offset from the pivot to an angle; the ratio is clamped to -1..1
                // so acos never returns NaN.
                angle = (float) Math.acos(MathUtil.clamp(offset / dragFactor, -1, 1));
            }
        }

        if (!draggingStopped && (MotionEvent.ACTION_MOVE == event.getAction() || MotionEvent.ACTION_UP == event.getAction())) {
            // New velocity is the angle change plus a tenth of the previous velocity, which
            // smooths jitter.
            flipVelocity = (angle - previousAngle + (flipVelocity / 10));

            if (atEnd) {
                // slow the flip down while dragging past the first or last page
                final float f;
                if (currentDirection == FlipUtil$Direction.PREVIOUS) {
                    f = flipAngle * 1.1f + 1f;
                } else {
                    // The divisor grows as the page turns further past the last page, damping the
                    // motion more.
                    f = (float) (4.455751918948772 - flipAngle);
                }
                flipVelocity /= f;
            }

            flipAngle = flipAngle + flipVelocity;
            if (atEnd) {
                if (currentDirection == FlipUtil$Direction.NEXT) {
                    // Past-the-end flips stop partway: next flips are held at or above about 1.745
                    // rad, previous flips at or below about 1.428 rad.
                    flipAngle = (float) Math.max(flipAngle, 1.7453292519943295);
                } else {
                    flipAngle = (float) Math.min(flipAngle, 1.427996660722633);
                }
            }

            page.setAngle(flipAngle);

            previousAngle = angle;
        }

        if (touchCancelled || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (atEnd) {
                if (currentDirection == FlipUtil$Direction.NEXT) {
                    // When released at an end the page always springs back; reaching the threshold
                    // also triggers load-more or refresh.
                    flipVelocity = .1f;
                    if (renderer.tailTile.enabled && flipAngle < LoadMoreIndicator.flipThreshold) {
                        onReachedLastPage();
                    }
                } else {
                    flipVelocity = -.1f;
                    if (flipToRefresh && flipAngle > RefreshIndicator.refreshThreshold) {
                        onReachedFirstPage();
                    }
                }
            }
            // A release with no velocity is given a small push so the page still settles at one
            // side.
            if (flipVelocity == 0 && !atEnd) {
                flipVelocity = currentDirection == FlipUtil$Direction.NEXT ? -0.006f : 0.006f;
            }
            page.startFlip(currentDirection, true, flipVelocity, FlipboardApplication.instance.shouldForcePortrait() ? 375 : 300, true);
            page.loading = false;
            glView.requestRender();
        }
    }

    protected void onReachedLastPage() {
    }

    /**
     * @return How many pixels the finger travels before the flip will be cancelled
     */
    public int getCancelDistance() {
        return touchSlop * 3;
    }


    /**
     * Checks if a certain page index is flippable
     *
     * @param page      page to query
     * @param pageIndex the page's index
     * @return true if the page can be flipped
     */
    protected boolean isPageFlippable(SinglePage page, int pageIndex) {
        return pageIndex >= 0 && pageIndex < getNumberOfPages() && page.ready;
    }


    /**
     * Flip to the given index.
     *
     * @param index the position to which to flip
     */
    public void flipToPage(final int index, final boolean user) {
        if (renderer == null) {
            return;
        }

        // Number of leading hops played at full speed before the flips in between stop animating.
        int skips = (int) ((((float) 1000 - (float) flipDuration) / (float) flipDuration) / SinglePage.speedFactor);
        int hops = Math.abs(index - currentIndex);

        int cached = 0;

        for (int i = 0; i < hops; i++) {
            // A hop animates only if it is one of the first skips hops or one of the last two, and
            // at most three cached ready tiles have been counted.
            boolean animate = ((!(i >= skips && i < hops - 2))) && cached < 3;
            SinglePage tile = renderer.getTile(currentIndex);
            if (tile != null && tile.ready) {
                cached++;
            }

            // only flip a bit at the beginning and ending
            if (currentIndex > index) {
                startAutoFlip(FlipUtil$Direction.PREVIOUS, animate, user);
                // User flips leave currentIndex unchanged here.
                if (!user) {
                    currentIndex--;
                }
            } else {
                startAutoFlip(FlipUtil$Direction.NEXT, animate, user);
                if (!user) {
                    currentIndex++;
                }
            }
        }
    }


    /**
     * Posts the flips-idle message
     */
    public void notifyFlipIdle() {
        FlipUtil.addFlipsIdleListener(this);
    }

    public final void onFlipFinished(final SinglePage page) {
        // The flip count is decremented on the UI thread; the last finishing flip posts the idle
        // message.
        FlipboardManager.sharedInstance.runOnUiThread(new FlipEndRunnable(this));
        if (!page.bitmapReady) {
            renderer.flipInProgress = false;
        }

        // if the activity is resuming, don't declare the app idle
        postIdleCheck();
    }

    public final void postIdleCheck() {
        // Within 350 ms of a resume the idle callback is skipped; onResume schedules a later check
        // for that case.
        if (System.currentTimeMillis() >= lastResumeTime + 350) {
            FlipboardManager.sharedInstance.runOnUiThread(new IdleRunnable(this));
        }
    }

    public final void flipToPrevious() {
        View v = getPreviousView();
        if (v != null) {
            int start = 0;
            // Despite the name, this flips all the way back to page 0.
            prepareView(start);
            flipToPage(start, false);
        }
    }

    public final int flipToEnd() {
        int end = currentIndex;
        if (getNextView() != null) {
            end = getNumberOfPages() - 1;
            prepareView(end);
            flipToPage(end, false);
        }
        return end;
    }

    private SinglePage prepareView(int viewIndex) {
        SinglePage page = renderer.getTile(viewIndex);

        if (page == null) {
            return null;
        }

        if (page.pending) {
            return page;
        }

        // capture the page content if the page can be flipped
        if (isPageFlippable(page, viewIndex)) {

            // index of the pageView to retrieve
            ViewSnapshot view = getPage(viewIndex);
            if (view != null) {
                page.setBitmap(view);
                onViewPrepared(viewIndex);
            }
        }

        return page;
    }

    public final void flipNext() {
        View v = getNextView();
        // A new flip is only allowed when none is running or the running ones go the same way;
        // otherwise the device vibrates.
        if (runningFlips.get() == 0 || currentDirection == FlipUtil$Direction.NEXT) {
            if (v != null) {
                prepareView(currentIndex);
                prepareView(currentIndex + 1);
                flipToPage(currentIndex + 1, true);
                return;
            }
        }
        performHapticFeedback(1);
    }

    public final void flipPrevious() {
        View v = getPreviousView();
        if (runningFlips.get() == 0 || currentDirection == FlipUtil$Direction.PREVIOUS) {
            if (v != null) {
                prepareView(currentIndex);
                prepareView(currentIndex - 1);
                flipToPage(currentIndex - 1, true);
                return;
            }
        }
        performHapticFeedback(1);
    }

    /**
     * Called after the content of a page was captured
     *
     * @param index
     */
    protected void onViewPrepared(int index) {

    }

    /**
     * Start an automatic non-touch flipping animation.
     *
     * @param direction the flipping direction can be either
     *                  {@link FlipUtil$Direction#NEXT} or {@link FlipUtil$Direction#PREVIOUS}
     */
    private void startAutoFlip(final FlipUtil$Direction direction, final boolean updateTiles, final boolean quickly) {
        renderer.acquireLock("startAutoFlip");

        // Auto flips reuse the existing tile, so tile capture happens beforehand in prepareView.
        SinglePage page = startFlip(direction, 0, 0, true);
        if (page == null) {
            LOG.warn("Cancelling auto flip, startFlip returned null. Did we auto-flip when a flip was being touched?");
            renderer.releaseLock();
        } else {
            page.loading = false;
            if (direction == FlipUtil$Direction.NEXT) {
                flipVelocity = -0.006f;
                // Starts just under pi, so the page is fully turned but begins moving toward 0.
                page.setAngle(3.1414928f);
            } else {
                flipVelocity = 0.006f;
                page.setAngle(.0f);
            }

            lastFlipTime = System.currentTimeMillis();
            page.startFlip(direction, quickly, flipVelocity, flipDuration, updateTiles);
            page.bitmapReady = true;

            // The lock is released once the flip is set up, before the render request.
            renderer.releaseLock();

            glView.requestRender();
        }
    }

    public final void onBackPressedComplete() {
        canTouch = true;
    }

    /**
     * @return take one event and calculate where the current touch position is
     */
    private float touchPosition(MotionEvent event) {
        // Touch coordinate along the flip axis relative to the view center, negative before the
        // center.
        float c, touchPos;
        if (isVertical) {
            c = viewHeight / 2;
            touchPos = event.getY();
        } else {
            c = viewWidth / 2;
            touchPos = event.getX();
        }

        return (touchPos - c);
    }

    public long getLastFlipTime() {
        return lastFlipTime;
    }

    public void onReachedFirstPage() {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FlipboardManager.sharedInstance.prefs.registerOnSharedPreferenceChangeListener(this);
        isVertical = FlipboardApplication.instance.shouldForcePortrait();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipboardManager.sharedInstance.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override // OnSharedPreferenceChangeListener
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // A change of the orientation setting switches the flip axis and updates every tile.
        if (s.equals("pref_key_flip_orientation")) {
            isVertical = FlipboardApplication.instance.shouldForcePortrait();
            onBackPressed();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            final int viewWidth = r - l;
            final int viewHeight = b - t;
            glView.layout(0, 0, viewWidth, viewHeight);
            FlipboardApplication.instance.shouldForcePortrait();
            onBackPressed();
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }
        if (!isPaused && changed) {
            FlipRenderer renderer = this.renderer;
            renderer.acquireLock("setSizeChanged");
            try {
                renderer.reclaimTiles = true;
            } finally {
                renderer.releaseLock();
            }
        }
    }

    private void onBackPressed() {
        if (renderer.pageTiles.size() > 0) {
            // Index -1 and the index equal to the tile count are also updated; getTile is expected
            // to handle these values.
            for (int i = -1; i <= renderer.pageTiles.size(); i++) {
                renderer.getTile(i).vertical = isVertical;
            }
        }
    }

    public FlipRenderer getRenderer() {
        return renderer;
    }

    public int getRunningFlips() {
        return runningFlips.get();
    }

    protected final boolean isBusy() {
        // More than three concurrent flips counts as busy.
        return runningFlips.get() > 3;
    }

    public void dumpState() {
        logPage(-1, renderer.headTile);
        Log log = Log.mainLog;
        new StringBuilder("Renderer noBitmaps: ").append(renderer.bitmapsDisabled);
        for (int i = 0; i < getNumberOfPages(); i++) {
            logPage(i, renderer.getTile(i));
        }
        logPage(renderer.pageTiles.size(), renderer.tailTile);
    }

    /**
     * Collects the state of a page for debugging.
     */
    private static void logPage(int position, SinglePage page) {
        SinglePage previous = page.getPreviousPage();
        SinglePage next = page.getNextPage();
        Log log = Log.mainLog;
        Object[] state = {position, page.pageIndex, page.getAngle(), page.flipping, page.loading, page.pending,
                page.ready, page.textureId[0], previous != null ? Integer.valueOf(previous.pageIndex) : "none",
                next != null ? Integer.valueOf(next.pageIndex) : "none", page.getWidth(), page.getHeight()};
    }

    public void setShouldHaveFlipToRefresh(boolean flipToRefresh) {
        this.flipToRefresh = flipToRefresh;
    }

    protected boolean isPaused;

    public final void onResume() {
        isPaused = false;

        lastResumeTime = System.currentTimeMillis();
        glView.onResume();

        renderer.acquireLock("onResume");
        renderer.bitmapsDisabled = false;

        try {
            for (int i = 0; i < renderer.pageTiles.size(); i++) {
                SinglePage tile = renderer.getTile(i);
                tile.ready = true;
            }
        } finally {
            renderer.releaseLock();
        }

        // Checks idle again after the 350 ms resume window has passed.
        FlipboardManager.sharedInstance.postOnMainDelayed(350, new IdleCheckRunnable(this));
    }

    public final boolean isPaused() {
        return isPaused;
    }

    public void onPause() {
        isPaused = true;
        glView.onPause();

        renderer.acquireLock("onPause");

        try {
            renderer.flipInProgress = false;

            renderer.releaseAllTextures();

            if (renderer.pageTiles.size() > 0) {
                // Starts at -1 so the tile at index -1 is also cleared.
                for (int i = -1; i < renderer.pageTiles.size(); i++) {
                    renderer.getTile(i).loading = false;
                }
            }
        } finally {
            renderer.releaseLock();
        }
    }

    /**
     * Pauses only the GL view
     */
    public final void pauseRendering() {
        glView.onPause();
    }

    public abstract ViewSnapshot getPage(int index);

    public abstract int getNumberOfPages();

    public abstract View getCurrentView();

    protected abstract View getNextView();

    protected abstract View getPreviousView();

    public void onIdle() {
    }

    public abstract void onFlipStarted(FlipUtil$Direction direction);

    public abstract void onFlipFinished(FlipUtil$Direction direction);

    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }
}
