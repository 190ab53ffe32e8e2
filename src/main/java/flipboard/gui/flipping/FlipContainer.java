/*
 * Hosts pages as FlippingContainer children and keeps the renderer's tile list in the same order,
 * so tile i belongs to page i; adding or removing a page has to update both lists, the page
 * positions and currentIndex together. Flips go through startFlip, onFlipStarted swaps the visible
 * views on the GL queue, and onFlipFinished retunes how many pages stay preloaded on each side.
 * Idle passes, scheduled through pendingUpdates and TextureCheckTask, screenshot nearby pages into
 * tiles within a short time budget. A pinch zooms out to a 3x3 grid of surrounding pages, and a
 * touch or back press zooms back in. Flip progress is posted as FlipMessage events on eventBus.
 */
package flipboard.gui.flipping;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import flipboard.activities.BackPressHandler;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.rx.EnumFilterSubject;
import flipboard.util.FlipboardUtil;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Container that lets the user flip through a list of views, rendering page textures for the flip animation.
 */
public class FlipContainer extends FlipView implements ScaleGestureDetector.OnScaleGestureListener, BackPressHandler {

    /**
     * Shared by the zoom-in and zoom-out page animations; factor 3 makes the motion slow down
     * sharply near its end.
     */
    private static final TimeInterpolator decelerator = new DecelerateInterpolator(3.0F);

    /**
     * list of children
     */
    protected final ArrayList<FlippingContainer> flippableViews;
    /**
     * Flip events go out on this subject: FLIP_STARTED, FLIP_WILL_COMPLETE, FLIP_FINISHED,
     * FLIPS_IDLE and FLIP_NEXT_TO_LOAD_MORE are posted below, and startFlip subscribes to
     * FLIPS_IDLE on it to drop placeholder pages.
     */
    public final EnumFilterSubject<FlipMessage, FlipUtil$Message> eventBus = new EnumFilterSubject<FlipMessage, FlipUtil$Message>();
    /**
     * Tag put on placeholder views inserted by startFlip; startFlip recognises them by a reference
     * comparison, so a placeholder must carry this same object.
     */
    private final String fakeTag = "fake";
    /**
     * Reused by every onIdleCheck pass: the pass resets its counters and time window, and
     * updatePageTexture increments them.
     */
    private final FlipState passStats;
    /**
     * Total tiles kept rendered around the current page, 4 or 6; split into preloadCount pages
     * behind and maxTextures - preloadCount pages ahead, and it bounds preloadCount.
     */
    private final int maxTextures;
    /**
     * Every page container is added with these, so each fills the whole container.
     */
    final FrameLayout.LayoutParams pageLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    /**
     * Set to true when we call onDetachedFromWindow. onAttachedToWindow is also called when we move around
     * the view hierarchy, so we keep track of whether or not we're attached.
     */
    boolean attached;
    /**
     * True when in overview zoom mode
     */
    boolean zoomedOut;
    /**
     * Set once a flip moved the current page.
     */
    boolean userFlipped;
    /**
     * Wall-clock time of the last accepted startAutoFlip call; a call less than interval ms later
     * does nothing and returns null.
     */
    private long lastFlipTime2;
    /**
     * Called right before a view is drawn.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * 1 is the normal full-size page and 0 the fully zoomed-out grid; onScale keeps it within 0 to
     * 1 and zooming back in resets it to 1.
     */
    private float zoomLevel = 1f;
    /**
     * The last pinch step, (1 - scale factor) times 1.14, so it is positive while the fingers move
     * together; onScaleEnd decides from it whether to settle into the grid.
     */
    private float scaleDelta;
    /**
     * Null when zoom is unsupported; dispatchTouchEvent only uses it behind the zoomSupported
     * check.
     */
    private final ScaleGestureDetector scaleDetector;
    /**
     * Pinch zoom needs the background executor flag and API 16 or later, where the
     * ViewPropertyAnimator withLayer and withEndAction calls used by the zoom animations exist.
     */
    private final boolean zoomSupported = FlipboardManager.sharedInstance.useBackgroundExecutor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    /**
     * Pages behind the current one that stay rendered; the pages ahead get maxTextures minus this.
     * Starting at 1 with 4 textures gives 1 behind and 3 ahead, and onFlipFinished retunes it.
     */
    private int preloadCount = 1;
    /**
     * Used to keep track of scheduled runnables that actually check the view hierarchy for new pages. Since
     * you can have multiple things scheduled, but just need one, we use this to track how many times it has been
     * scheduled and prevent extra runnables from running when they don't need to.
     */
    final AtomicInteger pendingUpdates = new AtomicInteger();
    /**
     * Checks for new pages that can be animated
     */
    final Runnable updateTask = new TextureCheckTask(this);
    /**
     * Direction of the previous finished flip, null before the first; onFlipFinished compares
     * against it to spot repeated flips in one direction.
     */
    private FlipUtil$Direction lastDirection;

    /**
     * ClearBusyTask, posted before every draw by PreDrawPoster; it clears the renderer's
     * flipInProgress once the current page was drawn visible or no pages remain.
     */
    Runnable preDrawTask;

    public FlipContainer(Context context) {
        super(context);
        passStats = new FlipState(this);
        flippableViews = new ArrayList<FlippingContainer>();
        maxTextures = getDesiredNumberOfTextures();

        if (zoomSupported) {
            scaleDetector = new ScaleGestureDetector(context, this);
        } else {
            scaleDetector = null;
        }

        // Makes the framework ask getChildDrawingOrder for the order in which children are drawn.
        setChildrenDrawingOrderEnabled(true);
        preDrawTask = new ClearBusyTask(this);
    }


    /**
     * Picks 6 textures when the app reports at least 512 MiB of total memory on API 16 or later,
     * and 4 otherwise; for example a 1 GiB device on API 15 gets 4.
     */
    @Override
    public int getDesiredNumberOfTextures() {
        int maxTextures;
        FlipboardApplication app = (FlipboardApplication) FlipboardManager.sharedInstance.appContext;
        long memorySize = app.getTotalMemory();
        if (memorySize >= 512 * 1024 * 1024 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            maxTextures = 6;
        } else {
            maxTextures = 4;
        }
        return maxTextures;
    }


    /**
     * Returns a list of FlippingContainers currently in this container
     */
    public List<FlippingContainer> getFlippableViews() {
        // Returns the live list itself, so adding or removing through it skips the tile, position
        // and currentIndex bookkeeping done by addFlippableView and removeFlippableView.
        return flippableViews;
    }

    /**
     * Get the child object we consider to be the current view.
     */
    @Override
    public FlippingContainer getCurrentView() {
        return getViewAt(currentIndex);
    }


    @Override
    protected FlippingContainer getNextView() {
        return getViewAt(currentIndex + 1);
    }

    @Override
    protected FlippingContainer getPreviousView() {
        return getViewAt(currentIndex - 1);
    }

    /**
     * Returns null for any index outside the list, so getNextView is null on the last page and
     * getPreviousView on the first.
     */
    private FlippingContainer getViewAt(int index) {
        if (flippableViews == null || index >= flippableViews.size() || index < 0) {
            return null;
        }
        return flippableViews.get(index);
    }

    public boolean isFlipAllowed() {
        return true;
    }

    /**
     * An index outside getNumberOfPages is rejected first. A tile marked ready is flippable at
     * once; otherwise its container must be flagged large or loaded. isFlipAllowed returns true in
     * this class, so only those flags decide.
     */
    @Override
    protected final boolean isPageFlippable(SinglePage page, int index) {
        if (index < 0 || index >= getNumberOfPages()) {
            return false;
        }
        if (page.ready) {
            return true;
        } else {
            FlippingContainer container = flippableViews.get(index);
            boolean flipAllowed = isFlipAllowed();
            if (flipAllowed || container.loaded) {
                if (index < 0 || index >= flippableViews.size()) {
                    return false;
                }
                return container.large || container.loaded;
            }
        }
        return false;
    }

    /**
     * Takes a fresh screenshot of the page container through the shared pool on each call rather
     * than reusing the tile's texture; indexes outside the list give null.
     */
    @Override
    public final ViewSnapshot getPage(int index) {
        ViewSnapshot page = null;
        if (index >= 0 && index < flippableViews.size()) {
            page = ScreenshotPool.getInstance().takeScreenshot(flippableViews.get(index));
        }
        return page;
    }

    @Override
    public int getNumberOfPages() {
        return flippableViews.size();
    }

    /**
     * Flips to the given page on the UI thread. Without animation, the views are swapped on the GL thread.
     */
    @Override
    public final void flipToPage(final int index, final boolean animate) {
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FlippingContainer currentView = getCurrentView();
                final FlippingContainer target = getViewAt(index);
                // Nothing happens unless both the current page and the target index exist.
                if (currentView != null && target != null) {
                    FlipContainer.super.flipToPage(index, animate);
                    if (!animate) {
                        renderer.postGlRunnable(new Runnable() {
                            @Override
                            public void run() {
                                currentView.setVisible(false);

                                // show the current view
                                target.setVisible(true);
                                // Stays set until ClearBusyTask sees the new current page drawn
                                // visible.
                                renderer.flipInProgress = true;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Adds a view at the given position, or at the end if the position is out of range
     */
    public final synchronized FlippingContainer addFlippableView(int pos, View view, ChildGenerator generator) {
        assertUiThread("addFlippableView");

        // Inserting at or before the current page shifts currentIndex so it keeps pointing at the
        // same page, e.g. current 2 and pos 1 give 3; the first page added to an empty list leaves
        // it unchanged.
        if (pos >= 0 && pos <= currentIndex && !flippableViews.isEmpty()) {
            currentIndex++;
        }

        // A negative or too-large position, such as the -1 startFlip passes, appends at the end.
        if (pos < 0 || pos > flippableViews.size()) {
            pos = flippableViews.size();
        }
        boolean addingBack = pos == flippableViews.size();
        FlippingContainer container = new FlippingContainer(view, generator, pos);
        // Only a page added to an empty list starts visible; later ones stay hidden until a flip
        // or setCurrentViewIndex shows them.
        container.setVisible(flippableViews.isEmpty());

        // The page list and the renderer's tiles (renderer.addPage below) are changed at the same
        // index so tile i keeps belonging to page i.
        flippableViews.add(pos, container);
        addView(container, pos, pageLayoutParams);

        if (!addingBack) {
            // move the positions down if callers are inserting in the middle of the list
            for (int i = pos + 1; i < flippableViews.size(); i++) {
                FlippingContainer flippableContainer = flippableViews.get(i);
                flippableContainer.position = i;
            }
        }

        boolean flipboardDataReady = FlipboardUtil.isFlipboardContextReady(this);

        // Each updated page gets its offset from the current page; inserting at or before the
        // current page updates pages 0 through pos, otherwise pos through the end.
        if (pos <= currentIndex) {
            // update all views up to the inserted one
            for (int i = 0; i <= pos; i++) {
                FlipboardUtil.updateFlippableViewsFrom(flippableViews.get(i), flipboardDataReady, i - currentIndex);
            }
        } else {
            // only update things after this one
            for (int i = pos; i < flippableViews.size(); i++) {
                FlipboardUtil.updateFlippableViewsFrom(flippableViews.get(i), flipboardDataReady, i - currentIndex);
            }
        }

        // When the renderer has no page tiles yet, the bookends are created. The refresh indicator
        // lies at angle 0 on the passed side and is enabled by flipToRefresh. The load-more
        // indicator lies at PI and is enabled when NetworkManager reports on-demand mode.
        if (renderer.pageTiles.size() == 0) {
            // set start and end pages if necessary
            RefreshIndicator startPage = new RefreshIndicator(this, renderer);
            startPage.setEnabled(flipToRefresh);
            startPage.setAngle(0);
            renderer.setStartBookEndPage(startPage);
            LoadMoreIndicator end = new LoadMoreIndicator(this, renderer);
            end.setEnabled(NetworkManager.instance.isOnDemand());
            end.setAngle((float) Math.PI);

            renderer.setEndBookEndPage(end);
        }

        SinglePage page = new SinglePage(this, renderer);
        // Uses the already shifted currentIndex: with current 2, inserting at 2 moves current to
        // 3, so the new tile gets 0 like the other pages before the current one; pages at or after
        // current get PI.
        if (pos < currentIndex) {
            page.setAngle(0);
        } else {
            page.setAngle((float) Math.PI);
        }
        // Before the first layout the width is 0, and geometry is left for onLayout to set.
        if (getWidth() > 0) {
            page.setGeometry(isVertical, getWidth(), getHeight(), getWidth(), getHeight(), 0, 0);
        }
        renderer.addPage(page, pos);
        return container;
    }

    @Override
    public final int getRelativeIndex(View v) {
        // Gives the distance from the current page, e.g. 2 for the page two ahead and -1 for the
        // one behind; a view that is not one of the page containers goes to the superclass.
        int index = flippableViews.indexOf(v);
        if (index < 0) {
            return super.getRelativeIndex(v);
        }
        return index - getCurrentViewIndex();
    }

    public final synchronized void removeFlippableView(View view) {

        // Looks for the container wrapping this view, matching its child rather than the
        // container, scanning from the last page; when none matches it only logs a warning.
        boolean found = false;
        int index = flippableViews.size() - 1;
        while (index >= 0 && !found) {
            if (flippableViews.get(index).child == view) {
                found = true;
            } else {
                index--;
            }
        }
        if (index >= 0) {
            removeFlippableView(index);
        } else {
            LOG.warn("Can't find view %s in Flipping container while trying to remove it", view);
        }
    }

    public final synchronized void removeFlippableView(int index) {
        assertUiThread("removeFlippableView");
        FlippingContainer removed = flippableViews.get(index);
        // Removing the current page makes the next page current if at least one page follows it;
        // otherwise the previous page becomes current and its tile is turned back to PI.
        if (index == currentIndex) {
            FlippingContainer newCurrent = null;
            // we're removing our current view, move to the next one
            if (flippableViews.size() > currentIndex + 1) {
                // After the removed page leaves the list, this next page slides into the current
                // index, so currentIndex itself stays.
                newCurrent = flippableViews.get(currentIndex + 1);

            } else if (currentIndex > 0) {
                currentIndex--;
                newCurrent = flippableViews.get(currentIndex);
                renderer.getTile(currentIndex).setAngle((float) Math.PI);
            }
            // show the new current view
            if (newCurrent != null) {
                newCurrent.setVisible(true);
            } else {
                LOG.error("We're removing the only flippable view, that could be bad");
            }
        } else if (index < currentIndex) {
            // Removing a page before the current one shifts currentIndex down so it keeps pointing
            // at the same page.
            currentIndex--;
        }
        flippableViews.remove(removed);
        removeView(removed);
        removed.removeAllViews();
        // The tile at the same index goes too, keeping tiles aligned with pages.
        renderer.removePage(index);

        // move the positions if necessary
        for (int i = index; i < flippableViews.size(); i++) {
            FlippingContainer flippableView = flippableViews.get(i);
            flippableView.position = i;
        }

        boolean flipboardReady = FlipboardUtil.isFlipboardContextReady(this);

        // queue update to update views after this one
        for (int i = index; i < flippableViews.size(); i++) {
            FlipboardUtil.updateFlippableViewsFrom(flippableViews.get(i), flipboardReady, i - currentIndex);
        }
    }


    public final void replaceFirstView(View view) {
        assertUiThread("swapFlippableView");
        // Swaps the container at index 0 for a new one around view, carrying over its visibility;
        // positions, the renderer tile and currentIndex are left as they are, and an empty list
        // only logs a warning.
        if (flippableViews.size() > 0) {
            FlippingContainer replacement = new FlippingContainer(view, null, 0);
            FlippingContainer existing = flippableViews.get(0);
            replacement.setVisible(existing.visible);
            flippableViews.remove(0);
            flippableViews.add(0, replacement);

            removeView(existing);
            existing.removeAllViews();
            addView(replacement);
        } else {
            LOG.warn("Invalid index (%s) to swap for child (%s)", 0, view.getClass());
        }
    }

    /*
     * Called when a flip is about to complete. Advances the current index (or the flipmag page)
     * and swaps the visible views on the GL thread.
     */
    @Override
    public final void onFlipStarted(FlipUtil$Direction direction) {
        // A NEXT flip from the last page or a PREVIOUS flip from the first only logs and changes
        // nothing.
        if (direction == FlipUtil$Direction.NEXT && currentIndex >= flippableViews.size() - 1 ||
                direction == FlipUtil$Direction.PREVIOUS && currentIndex == 0) {
            // we're at either the end or beginning of the range
            LOG.info("flipWillComplete was called when we were already at the beginning or end. Ignoring");
        } else {
            final FlippingContainer currentView = flippableViews.get(currentIndex);
            FlippingContainer nextView = null;
            final FlipmagDetailView newContainer;
            int newPageIndex = 0;
            boolean replaceExistingPages = false;
            // The renderer lock is held while currentIndex may change and is released in the
            // finally block even if the flipmag lookup throws.
            renderer.acquireLock("flipWillComplete");
            try {
                // When the current page is a flipmag with another inner page in that direction,
                // the flip stays inside it and currentIndex does not move; e.g. inner index 2 of 5
                // with NEXT gives newPageIndex 3.
                if (currentView.child instanceof FlipmagDetailView) {
                    newContainer = (FlipmagDetailView) currentView.child;
                    int pageIndex = newContainer.getCurrentViewIndex();
                    if (direction == FlipUtil$Direction.NEXT && pageIndex < newContainer.getNumberOfPages() - 1) {
                        // move to the next flipmag page
                        replaceExistingPages = true;
                        newPageIndex = pageIndex + 1;
                    } else if (direction == FlipUtil$Direction.PREVIOUS && pageIndex > 0) {
                        // move to the previous flipmag page
                        replaceExistingPages = true;
                        newPageIndex = pageIndex - 1;
                    }
                }

                if (!replaceExistingPages) {
                    int offset = direction == FlipUtil$Direction.NEXT ? 1 : -1;
                    currentIndex += offset;
                }
            } finally {
                renderer.releaseLock();
            }
            // For a flipmag flip this is the same page as currentView, since currentIndex was left
            // alone.
            nextView = flippableViews.get(currentIndex);
            FlipmagDetailView nextFlipmagContainer = null;
            if (replaceExistingPages) {
                nextFlipmagContainer = (FlipmagDetailView) currentView.child;
                // The flipmag learns its next inner index now; FlipCompleteRunnable makes it
                // current on the GL queue.
                nextFlipmagContainer.setNextViewIndex(newPageIndex);
            }
            // The visibility swap and flipInProgress are applied on the GL queue; requestRender
            // then makes the GL view draw.
            renderer.postGlRunnable(new FlipCompleteRunnable(this, replaceExistingPages, nextFlipmagContainer, newPageIndex, currentView, nextView));

            glView.requestRender();

            userFlipped = true;
            eventBus.post(FlipMessage.create(this, FlipUtil$Message.FLIP_WILL_COMPLETE, direction));
        }
    }

    @Override
    public void onIdle() {
        super.onIdle();

        // FLIPS_IDLE also triggers any FakeViewRemover subscribed by startFlip; the transform
        // refresh is then posted to the UI thread.
        eventBus.post(FlipMessage.create(this, FlipUtil$Message.FLIPS_IDLE, null));

        FlipboardManager.sharedInstance.runOnUiThread(new LayoutRunnable(this));
    }

    @Override
    protected final void onReachedLastPage() {
        super.onReachedLastPage();
        // Lets listeners load more pages once the last page is reached.
        eventBus.post(FlipMessage.create(this, FlipUtil$Message.FLIP_NEXT_TO_LOAD_MORE, null));
    }

    /**
     * Updates the flip counters and the number of pages preloaded on each side after a flip finished.
     */
    @Override
    public void onFlipFinished(FlipUtil$Direction direction) {
        flipCount++;
        // Holds one past the furthest page index reached, so it never goes down here.
        initialIndex = Math.max(initialIndex, currentIndex + 1);

        // With 4 textures and preloadCount 1: a first NEXT gives min(3, 2) = 2, another NEXT
        // max(2, -1) = 2, then a PREVIOUS max(1, 1) = 1, and a second PREVIOUS min(2, 4) = 2.
        // Repeated NEXT lowers it by 3 to no less than 2, and repeated PREVIOUS raises it by 3 to
        // at most maxTextures - 2. A change of direction moves it by 1, within 1 and maxTextures -
        // 1.
        if (lastDirection == direction) {
            if (direction == FlipUtil$Direction.NEXT) {
                preloadCount = Math.max(2, preloadCount - 3);
            } else {
                preloadCount = Math.min(maxTextures - 2, preloadCount + 3);
            }
        } else {
            switch (direction) {
                case NEXT:
                    preloadCount = Math.min(maxTextures - 1, preloadCount + 1);
                    break;
                case PREVIOUS:
                    preloadCount = Math.max(1, preloadCount - 1);
                    break;
            }
            lastDirection = direction;
        }

        eventBus.post(FlipMessage.create(this, FlipUtil$Message.FLIP_FINISHED, direction));
    }

    public final View getChildViewAt(int index) {
        if (index >= 0 && index < flippableViews.size()) {
            // Returns the view wrapped by the page container at index, or null outside the list.
            return flippableViews.get(index).getChildAt(0);
        }
        return null;
    }


    @Override
    public void onDetachedFromWindow() {
        // Cleared first so a TextureCheckTask that runs after detaching skips its pass and resets
        // pendingUpdates.
        attached = false;
        super.onDetachedFromWindow();

        renderer.acquireLock("clearTextures");
        try {
            // mark all textures dirty so they are rendered again after reattaching
            for (int i = 0; i < flippableViews.size(); i++) {
                renderer.getTile(i).dirty = true;
            }
            renderer.surfaceView.requestRender();
        } finally {
            renderer.releaseLock();
        }
        // Unregisters the PreDrawPoster added in onAttachedToWindow; a fresh one is created on
        // every attach.
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        attached = true;
        super.onAttachedToWindow();
        postIdleCheck();
        preDrawListener = new PreDrawPoster(this);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Asynchronously tries rendering all the new textures for this container
     */
    public final void scheduleDelayedUpdate() {
        // A paused container schedules nothing.
        if (isPaused) {
            return;
        }

        // Waits 350 ms from the last resume but at least 100 ms: 50 ms after resuming the delay is
        // 300, a second after it is 100.
        long delayTime = 350;
        long extraDelay = (System.currentTimeMillis() - lastResumeTime);
        int delay = (int) (Math.max(delayTime - extraDelay, 100));
        scheduleUpdate(delay);
    }

    public final void scheduleUpdate(int delayTime) {
        // Only the request that finds the counter at zero posts updateTask; later ones only raise
        // the count, which onIdleCheck compares to see whether requests arrived during its pass.
        // The counter returns to zero in onIdleCheck or TextureCheckTask.
        if (pendingUpdates.getAndIncrement() == 0) {
            FlipboardManager.sharedInstance.postDelayedWithDelayFirst(delayTime, updateTask);
        }
    }

    /**
     * Renders one page's tile if its flags and timing allow, otherwise records the wait in the
     * shared FlipState; any wait counted in frameCount, startFrame or endFrame makes onIdleCheck
     * queue another pass.
     */
    private void updatePageTexture(int pageIndex, FlipState stats) {
        if (pageIndex < 0 || pageIndex >= flippableViews.size()) {
            return;
        }

        final SinglePage page = renderer.getTile(pageIndex);
        FlippingContainer container = flippableViews.get(pageIndex);

        // Distance from the current page; farther pages wait longer, e.g. a page 2 away uses 160
        // ms for the large check and 310 ms for the small one.
        int index = pageIndex > currentIndex ? pageIndex - currentIndex : currentIndex - pageIndex;
        int largeInterval = 100 + index * 30;
        int invalidateInterval = 250 + index * 30;
        // A small-flagged page invalidated less than its interval before the pass started must
        // wait; likewise a large-flagged page marked large too recently.
        boolean mustWaitForLarge = container.small && stats.startTime - container.lastInvalidateTime < invalidateInterval;
        boolean mustWaitForRefresh = container.large && stats.startTime - container.lastLargeTime < largeInterval;

        // The dirty mark is cleared on every visit, including those that return without rendering.
        page.dirty = false;
        // A tile not yet ready is only rendered from a small-flagged container; a ready tile can
        // be rendered whatever the flags.
        if (!page.ready) {
            if (!container.small) {
                // don't ever render anything other than small
                return;
            } else if (mustWaitForLarge) {
                stats.startFrame++;
                if (mustWaitForRefresh) {
                    stats.endFrame++;
                }
                return;
            } else {
                // Once the pass's time budget ran out, a page that would render is counted as
                // deferred instead.
                if (stats.running) {
                    stats.frameCount++;
                    return;
                }
                stats.endIndex++;
            }
        } else {
            // the refresh interval only matters on future pages for now. small rendering also matters on past pages.
            if (index > 0 && (mustWaitForRefresh || (!container.large && mustWaitForLarge))) {
                stats.frameCount++;
                return;
            }
            if (stats.running) {
                stats.frameCount++;
                return;
            }
            stats.startIndex++;
        }

        FlipboardManager.checkUiThread("FlipTransitionViews:checkPageTexture");
        // Screenshots are skipped while any flip or animation runs, and the page is counted as
        // deferred for the next pass.
        if (runningFlips.get() == 0 && FlipUtil.getRunningAnimations() == 0) {
            ViewSnapshot screenshot = ScreenshotPool.getInstance().takeScreenshot(container);
            if (screenshot != null) {
                page.setBitmap(screenshot);

                // A successful screenshot clears both flags on the container.
                container.large = false;
                container.small = false;
            } else {
                stats.frameCount++;
            }
        } else {
            stats.frameCount++;
        }

        // Once the current time passes stats.endTime, running stays set for the rest of the pass.
        if (!stats.running) {
            stats.running = System.currentTimeMillis() > stats.endTime;
        }
    }

    /**
     * Loop through read any textures we've deemed dirty. Based on when they've been invalidated, we'll do different resolution renders.
     */
    @Override
    public void onIdleCheck() {
        if (isPaused) {
            return;
        }
        // The pass has a 12 ms budget; stats.endTime marks its end and updatePageTexture starts
        // deferring pages after it.
        final long minTimeToRun = 12;
        final long startTime = System.currentTimeMillis();
        FlipState stats = this.passStats;

        // Request count taken before the work, so the compareAndSet at the end can tell whether
        // new requests came in.
        int updateCount = pendingUpdates.get();
        stats.startTime = System.currentTimeMillis();
        stats.endTime = stats.startTime + minTimeToRun;


        stats.stepIndex = 0;
        stats.frameCount = 0;

        stats.endFrame = 0;
        stats.startFrame = 0;
        stats.endIndex = 0;
        stats.startIndex = 0;

        stats.running = false;
        int totalPages = flippableViews.size();

        // With a busy renderer the pass ends after the reset, with nothing marked or rendered.
        if (isBusy()) {
            return;
        }

        // mark the pages outside the preload window as dirty
        int range = preloadCount;
        // Pages more than range behind the current one, and below more than rightRange ahead, are
        // marked dirty if their tile is not ready; with 4 textures, preloadCount 1 and current 5,
        // that is indices 0 to 3 and 9 onward, leaving 4 to 8 as the window.
        for (int i = currentIndex - range - 1; i >= 0; i--) {
            final SinglePage page = renderer.getTile(i);
            if (!page.ready && !page.dirty) {
                page.dirty = true;
                stats.stepIndex++;
            }
        }
        int rightRange = maxTextures - range;
        for (int i = currentIndex + rightRange + 1; i < totalPages; i++) {
            final SinglePage page = renderer.getTile(i);
            if (!page.ready && !page.dirty) {
                page.dirty = true;
                stats.stepIndex++;
            }
        }

        // do actual rendering. need to make sure the first time this runs we render the current
        // view, then we start rendering pages from the future and the past.
        if (runningFlips.get() <= 0) {
            // Both a free pooled screenshot and the renderer lock, taken without waiting, are
            // needed before any tile is rendered.
            if (ScreenshotPool.getInstance().hasAvailable() && renderer.tryAcquireLock("checkTextures")) {
                try {
                    // make sure to render this first
                    updatePageTexture(currentIndex, stats);

                    /*
                     * Alternate between the pages ahead of and behind the current one, moving outwards.
                     */
                    int max = Math.max(range, rightRange);
                    // With range 1 and rightRange 3 the order is current, +1, -1, +2, +3.
                    for (int i = 1; i <= max; i++) {
                        if (i <= rightRange) {
                            updatePageTexture(currentIndex + i, stats);
                        }
                        if (i <= range) {
                            updatePageTexture(currentIndex - i, stats);
                        }
                    }

                    if (LOG.enabled && stats.startIndex + stats.endIndex - stats.frameCount > 0) {
                        Object[] args = new Object[]{stats.startIndex + stats.endIndex, (System.currentTimeMillis() - startTime), runningFlips.get(), stats.startIndex, stats.endIndex, stats.frameCount, stats.startFrame, stats.endFrame, stats.stepIndex};
                    }
                    // Another pass is queued 50 ms later when any page was deferred, or when
                    // requests arrived since the snapshot. In the first case compareAndSet is not
                    // reached and the counter stays nonzero, so scheduleUpdate posts no duplicate
                    // meanwhile. When neither holds, the counter goes back to zero and the next
                    // scheduleUpdate posts again.
                    boolean didProcessRun = stats.startFrame + stats.endFrame + stats.frameCount > 0;
                    boolean needToRerun = runningFlips.get() == 0 && (didProcessRun || !pendingUpdates.compareAndSet(updateCount, 0));
                    if (needToRerun) {
                        FlipboardManager.sharedInstance.postDelayedWithDelayFirst(50, this.updateTask);
                    }
                } finally {
                    renderer.releaseLock();
                }
            } else {
                // no screenshot available or the renderer is busy, requeue this task and keep the pending updates counter intact
                FlipboardManager.sharedInstance.postDelayedWithDelayFirst(50, this.updateTask);
            }
        }
    }

    @Override
    protected final void flipRemoved(int index) {
        // Clears both flags on the page container before the superclass handles the removal.
        final FlippingContainer container = flippableViews.get(index);
        container.large = false;
        container.small = false;
        super.flipRemoved(index);
    }


    /**
     * Set the index of the view that is currently on the screen.
     */
    public synchronized void setCurrentViewIndex(int index) {
        assertUiThread("setCurrentViewIndex");
        // The index is clamped with StringUtil.clamp against the last index, and a warning is
        // logged when that changed it.
        int clampedIndex = StringUtil.clamp(index, flippableViews.size() - 1);
        if (clampedIndex != index) {
            LOG.warn("Invalid index set in SetCurrentViewIndex (%s). Valid range = 0 - %s. Clamped to %s", index, flippableViews.size() - 1, clampedIndex);
        }
        // Setting the index that is already current changes nothing, not even tile angles.
        if (clampedIndex != currentIndex) {
            FlippingContainer viewToShow = flippableViews.get(clampedIndex);
            viewToShow.setVisible(true);
            if (currentIndex >= 0 && currentIndex < flippableViews.size()) {
                flippableViews.get(currentIndex).setVisible(false);
            }

            currentIndex = clampedIndex;

            // update flip positions
            for (int i = 0; i < clampedIndex; i++) {
                // Tiles before the new current page lie at 0 and the rest at PI; with 5 pages and
                // index 2, tiles 0 and 1 get 0 and tiles 2 to 4 get PI.
                SinglePage page = renderer.getTile(i);
                page.setAngle(0);
            }
            for (int i = clampedIndex; i < flippableViews.size(); i++) {
                SinglePage page = renderer.getTile(i);
                page.setAngle((float) Math.PI);
            }

            updateViewTransforms();
        }
    }

    public final void updateViewTransforms() {
        // Passes each page its offset from the current page, e.g. with current 3, page 1 gets -2
        // and page 5 gets 2.
        final boolean flipboardDataReady = FlipboardUtil.isFlipboardContextReady(this);
        for (int i = flippableViews.size() - 1; i >= 0; i--) {
            FlipboardUtil.updateFlippableViewsFrom(flippableViews.get(i), flipboardDataReady, i - currentIndex);
        }
    }

    private static void assertUiThread(String message) {
        // Off the UI thread this only logs an error; the caller goes on with the view change.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            LOG.error("View actions must be performed on the UI thread (%s)", message);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long startTime = System.currentTimeMillis();
        // Takes both sizes straight from the specs whatever their mode, remeasures the GL view
        // only when its measured size differs, and measures every page with the same specs.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        if (glView.getMeasuredWidth() != MeasureSpec.getSize(widthMeasureSpec) || glView.getMeasuredHeight() != MeasureSpec.getSize(heightMeasureSpec)) {
            glView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        for (View view : flippableViews) {
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }

        if (LOG.enabled) {
            long duration = System.currentTimeMillis() - startTime;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        long startTime = System.currentTimeMillis();
        // Under the renderer lock, each page is laid out at the full new size and its tile
        // geometry is set from viewWidth and viewHeight. The two bookend tiles get the same
        // geometry. With no pages, nothing is laid out or set.
        super.onLayout(changed, left, top, right, bottom);
        renderer.acquireLock("onLayout");
        try {
            if (flippableViews.size() > 0) {
                int newWidth = right - left;
                int newHeight = bottom - top;

                for (int i = flippableViews.size() - 1; i >= 0; i--) {
                    flippableViews.get(i).layout(0, 0, newWidth, newHeight);
                    SinglePage page = renderer.getTile(i);
                    page.setGeometry(isVertical, viewWidth, viewHeight, viewWidth, viewHeight, 0, 0);
                }
                renderer.headTile.setGeometry(isVertical, viewWidth, viewHeight, viewWidth, viewHeight, 0, 0);
                renderer.tailTile.setGeometry(isVertical, viewWidth, viewHeight, viewWidth, viewHeight, 0, 0);
            }

            if (LOG.enabled) {
                long duration = System.currentTimeMillis() - startTime;
            }
        } finally {
            renderer.releaseLock();
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Rotates the drawing order so step 0 draws child currentIndex; with 5 children and
        // currentIndex 3 the order is 3, 4, 0, 1, 2.
        return (currentIndex + i) % childCount;
    }

    @Override
    protected final SinglePage startFlip(FlipUtil$Direction direction, float xPos, float yPos, boolean warnIfRunning) {
        // Goes ahead when flipping is enabled or no flip is running; otherwise, or with no pages,
        // returns null without posting anything.
        if (isFlipEnabled() || runningFlips.get() <= 0) {
            if (flippableViews.isEmpty()) {
                return null;
            }

            final SinglePage flipPage;
            FlippingContainer container = flippableViews.get(currentIndex);
            boolean replaceExistingPages = false;

            // if this is a flipmag, need to do some special logic
            boolean addedFakeView = false;
            FlipmagDetailView flipmagContainer = null;
            int newPageIndex = 0;
            // If the current page wraps a flipmag with another inner page in this direction, the
            // flip shows that inner page. A drawing of it is put on the neighbouring tile, and
            // currentIndex moves only when a placeholder is inserted before it.
            if (container.child instanceof FlipmagDetailView) {
                flipmagContainer = (FlipmagDetailView) container.child;
                int pageIndex = flipmagContainer.getCurrentViewIndex();
                if (direction == FlipUtil$Direction.NEXT && pageIndex < flipmagContainer.getNumberOfPages() - 1) {
                    // move to the next flipmag page
                    replaceExistingPages = true;
                    newPageIndex = pageIndex + 1;
                } else if (direction == FlipUtil$Direction.PREVIOUS && pageIndex > 0) {
                    // move to the previous flipmag page
                    replaceExistingPages = true;
                    newPageIndex = pageIndex - 1;
                }

                if (replaceExistingPages) {
                    // temporarily place a blank container child into the view hierarchy so that
                    // the flip container thinks pages exist on either side of this one.
                    int newIndex;
                    switch (direction) {
                        case NEXT:
                            newIndex = currentIndex + 1;
                            // At the last page no tile follows the current one, so a placeholder
                            // page is appended to hold the drawing.
                            if (newIndex == flippableViews.size()) {
                                View fakeView = new View(getContext());
                                fakeView.setTag(fakeTag);
                                addFlippableView(-1, fakeView, null);
                                addedFakeView = true;
                            }
                            // move the previous page to the right spot
                            SinglePage nextPage = renderer.getTile(currentIndex - 1);
                            nextPage.setAngle(0);
                            break;
                        case PREVIOUS:
                            // need to add a fake view at the beginning of the hierarchy
                            int previousIndex = currentIndex - 1;
                            // At index 0 there is no previous page, so a placeholder is inserted
                            // at 0. Inside addFlippableView that moves currentIndex from 0 to 1.
                            // newIndex 0 then names the placeholder, and the flipmag's tile at the
                            // new currentIndex is set to PI.
                            newIndex = Math.max(0, previousIndex);
                            if (previousIndex != newIndex) {
                                View fakeView = new View(getContext());
                                fakeView.setTag(fakeTag);
                                addFlippableView(0, fakeView, null);
                                addedFakeView = true;
                            }
                            // move the previous index to the right spot
                            nextPage = renderer.getTile(currentIndex);
                            nextPage.setAngle((float) Math.PI);
                            break;
                        default:
                            newIndex = currentIndex - 1;
                            break;
                    }


                    // render the next flipmag page into the new texture and place it into the view hierarchy
                    if (newIndex < flippableViews.size()) {
                        SinglePage newPage = renderer.getTile(newIndex);

                        ViewSnapshot newStatic = ScreenshotPool.getInstance().obtain();
                        newStatic.width = flipmagContainer.getWidth();
                        newStatic.height = flipmagContainer.getHeight();
                        flipmagContainer.drawPage(newStatic.canvas, newPageIndex);
                        newPage.setBitmap(newStatic);
                        flippableViews.get(newIndex).large = false;
                        flippableViews.get(newIndex).small = false;
                    }
                }
            }

            // if we aren't replacing pages for a flipmag, render the neighbouring page
            if (!replaceExistingPages) {
                int newIndex;
                switch (direction) {
                    case NEXT:
                        newIndex = currentIndex + 1;
                        break;
                    case PREVIOUS:
                        newIndex = currentIndex - 1;
                        break;
                    default:
                        newIndex = currentIndex - 1;
                }
                SinglePage newPage = renderer.getTile(newIndex);

                // When the flipmag has no inner page left in this direction, the neighbouring page
                // is screenshotted fresh; for other pages the tile keeps what idle passes
                // rendered.
                if (container.child instanceof FlipmagDetailView && newIndex < flippableViews.size() && newIndex >= 0) {
                    FlippingContainer newCont = flippableViews.get(newIndex);
                    // Placeholders carry the fakeTag object itself, so the reference comparison
                    // finds them; flipping onto one gives haptic feedback and starts no flip.
                    boolean noFlipping = newCont.child.getTag() == fakeTag;
                    if (noFlipping) {
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        return null;
                    } else {
                        ViewSnapshot screenshot = ScreenshotPool.getInstance().takeScreenshot(newCont);
                        newPage.setBitmap(screenshot);
                        newCont.large = false;
                        newCont.small = false;
                    }
                }
            }


            flipPage = super.startFlip(direction, xPos, yPos, warnIfRunning);
            // The placeholder is removed when flips next go idle, through FakeViewRemover on the
            // main thread.
            if (addedFakeView) {
                eventBus.observe(new FlipUtil$Message[]{FlipUtil$Message.FLIPS_IDLE}).observeOn(AndroidSchedulers.mainThread()).subscribe(new FakeViewRemover(this));
            }
            // Posted even if the superclass returned null.
            eventBus.post(FlipMessage.create(this, FlipUtil$Message.FLIP_STARTED, direction));
            return flipPage;
        }
        return null;
    }


    /**
     * Walks up from the view, itself included, to the nearest FlippingContainer and returns its
     * visible flag; reaching a parent that is not a View first gives false.
     */
    public static boolean isFlippableFlagged(View container) {
        // walk up the hierarchy until we hit a container
        View v = container;
        while (!(v instanceof FlippingContainer)) {
            ViewParent parent = v.getParent();
            if (parent instanceof View) {
                v = (View) parent;
            } else {
                return false;
            }
        }
        return ((FlippingContainer) v).visible;
    }

    /**
     * Starts one automatic NEXT flip, animated by a FlipAnimationTask on the shared timer every 10
     * ms, and returns that task. Returns null when the last accepted call was under interval ms
     * ago or no flip could start.
     */
    public final FlipTask startAutoFlip(float initialVelocity, int interval) {
        FlipTask result = null;
        lastTouchTime = SystemClock.elapsedRealtime();
        long time = System.currentTimeMillis();
        if (time - lastFlipTime2 >= interval) {
            lastFlipTime2 = time;


            final int index = getCurrentViewIndex();
            final SinglePage currentPage = renderer.getTile(index);
            // Tiles already marked ready get fresh screenshots of the current and next pages
            // before the flip starts.
            if (currentPage.ready) {
                currentPage.setBitmap(getPage(index));
            }

            final SinglePage nextPage = renderer.getTile(index + 1);
            if (nextPage.ready) {
                nextPage.setBitmap(getPage(index + 1));
            }
            final SinglePage flipPage = startFlip(FlipUtil$Direction.NEXT, 0, 0);
            if (flipPage != null) {
                // FlipAnimationTask clears vertical again when the flip ends.
                flipPage.vertical = true;
                final FlipAnimationTask task = new FlipAnimationTask(this, initialVelocity, interval, flipPage);
                FlipboardManager.sharedInstance.sharedTimer.scheduleAtFixedRate(task, 0, 10);
                result = task;
            }
        }
        return result;
    }

    /**
     * Shows up to nine pages, the current one and four on each side, clears their animations and
     * puts a dark background behind them; onScale and onScaleEnd then place them in the grid.
     */
    private void enableZoomedOut() {
        FlipboardManager.checkUiThread("FlipTransitionViews:enabledZoomedOut");
        zoomedOut = true;
        setBackgroundResource(R.color.gray_dark);
        for (int i = 0; i < 9; i++) {
            int index = currentIndex + i - 4;
            if (index >= 0 && index <= flippableViews.size() - 1) {
                FlippingContainer child = flippableViews.get(index);
                child.setVisible(true);
                child.clearAnimation();
            }
        }
    }

    /**
     * Leaves the grid with the page at offset from the current one as the new current page,
     * falling back to offset 0 if that index does not exist.
     */
    @TargetApi(16)
    private void disableZoomedOutAnimated(int offset) {
        FlipboardManager.checkUiThread("FlipTransitionViews:enabledZoomedOut");
        zoomedOut = false;
        zoomLevel = 1f;

        if (currentIndex + offset > flippableViews.size() - 1 || currentIndex + offset < 0) {
            offset = 0;
        }

        int newIndex = currentIndex + offset;
        // The loop still uses the old currentIndex for the nine-page window; currentIndex changes
        // only after it.
        for (int i = 0; i < 9; i++) {
            int index = currentIndex + i - 4;
            if (index >= 0 && index <= flippableViews.size() - 1) {
                float startAngle;
                // Tiles before the new current page go to 0 and the rest to PI, as in
                // setCurrentViewIndex.
                if (index < newIndex) {
                    startAngle = 0;
                } else {
                    startAngle = (float) Math.PI;
                }

                final SinglePage page = renderer.getTile(index);
                page.setAngle(startAngle);

                final FlippingContainer child = flippableViews.get(index);
                if (index != newIndex) {
                    FlipboardUtil.updateFlippableViewsFrom(child, true, index - newIndex);

                    // Other pages slide full-size off the top (earlier pages) or bottom (later
                    // pages) over 700 ms and are hidden at the end by HideViewRunnable unless
                    // zoomed out again.
                    int y = (index < newIndex ? -getHeight() : getHeight());
                    child.animate().x(0).y(y).scaleX(1).scaleY(1).setInterpolator(decelerator).setDuration(700).withLayer().withEndAction(new HideViewRunnable(this, child));


                } else {
                    child.animate().x(0).y(0).scaleX(1).scaleY(1).setInterpolator(decelerator).setDuration(700).withLayer();
                }
            }
        }
        // The dark background is cleared after the same 700 ms unless the user zoomed out again.
        FlipboardManager.sharedInstance.postDelayedWithDelayFirst(700, new ClearBackgroundRunnable(this));
        currentIndex = newIndex;
    }

    @Override
    public boolean onBackPressed() {
        // Back while zoomed out zooms into the current page and consumes the event; otherwise it
        // is left to others.
        if (zoomedOut) {
            disableZoomedOutAnimated(0);
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (zoomSupported) {
            // The scale detector sees every event, and events during a pinch are consumed.
            scaleDetector.onTouchEvent(ev);
            if (scaleDetector.isInProgress()) {
                result = true;
            } else if (zoomedOut && !touchCancelled) {
                float x = ev.getX();
                float y = ev.getY();
                int row = (int) (y * 3 / getHeight());
                int column = (int) (x * 3 / getWidth());
                disableZoomedOutAnimated((row * 3 + column) - 4);
                touchCancelled = true;
                result = true;
            }
        }
        return result ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Pinching in lowers zoomLevel: a scale factor of 0.9 gives a step of 0.114, taking
        // zoomLevel from 1 to 0.886.
        scaleDelta = 1f - detector.getScaleFactor();
        scaleDelta *= 1.14;
        zoomLevel -= scaleDelta;
        zoomLevel = StringUtil.clamp(zoomLevel, 0, 1);

        float foo = getWidth() / 3;
        float extraX = foo;
        foo = getHeight() / 3;
        float extraY = foo;
        for (int i = 0; i < 9; i++) {
            int index = currentIndex + i - 4;
            if (index >= 0 && index <= flippableViews.size() - 1) {
                FlippingContainer child = flippableViews.get(index);
                if (index == currentIndex) {
                    // The current page shrinks from scale 1 at zoomLevel 1 to 0.3167 at 0, the
                    // grid size the other pages already have.
                    child.setScaleX(zoomLevel * 0.68333334f + 0.31666666f);
                    child.setScaleY(zoomLevel * 0.68333334f + 0.31666666f);
                } else {
                    child.setScaleX(0.31666666f);
                    child.setScaleY(0.31666666f);

                }
                // Slot i of the nine is grid cell (i / 3, i % 3), with the current page in the
                // centre slot 4.
                int row = i / 3;
                int column = i % 3;

                float startY = (i < 4 ? -getHeight() : (i == 4 ? 0 : getHeight()));
                // x is the left edge that puts the page's centre in its column once scaled about
                // its centre: with width 900, column 0 gives -300 with centre 150, and column 1
                // gives 0.
                float x = column * (getWidth() / 3f) - getWidth() / 2 + extraX / 2;
                float y = row * (getHeight() / 3f) - getHeight() / 2 + extraY / 2;

                float finalx = x + (x - x) * zoomLevel;
                // y moves from startY at zoomLevel 1 to the grid row at zoomLevel 0. startY is off
                // the top for earlier pages, 0 for the current one and off the bottom for later
                // ones.
                float finaly = y + (startY - y) * zoomLevel;
                child.setX(finalx);
                child.setY(finaly);
            }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The first pinch switches to the zoomed-out state and hands the superclass's touch
        // handling an ACTION_CANCEL event.
        if (!zoomedOut) {
            enableZoomedOut();
            MotionEvent cancelEvent = MotionEvent.obtain(0, System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            super.dispatchTouchEvent(cancelEvent);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Settles into the grid when the last step still pinched in by at least 0.01, or when it
        // did not spread by 0.01 or more and zoomLevel is below 0.5; otherwise zooms back in. E.g.
        // a last step of 0 goes to the grid with zoomLevel 0.4, and back to the page with 0.6.
        if (scaleDelta >= 0.01 || (!(scaleDelta <= -0.01) && !(zoomLevel >= .5))) {
            // animate the pages into the zoomed-out grid
            FlipboardManager.checkUiThread("FlipTransitionViews:enabledZoomedOut");
            if (!zoomedOut) {
                enableZoomedOut();
            }
            float foo = getWidth() / 3;
            float extraX = foo;
            foo = getHeight() / 3;
            float extraY = foo;
            for (int i = 0; i < 9; i++) {
                int index = currentIndex + i - 4;
                if (index >= 0 && index <= flippableViews.size() - 1) {
                    final FlippingContainer child = flippableViews.get(index);
                    int row = i / 3;
                    int column = i % 3;
                    final float x = column * (getWidth() / 3f) - getWidth() / 2 + extraX / 2;
                    float y = row * (getHeight() / 3f) - getHeight() / 2 + extraY / 2;
                    // Each page animates to its cell at grid scale 0.3167 over 700 ms; non-centre
                    // pages get ShowViewRunnable at the end to refresh their transform.
                    final ViewPropertyAnimator animator = child.animate().x(x).y(y).scaleX(0.31666666f).scaleY(0.31666666f).setInterpolator(decelerator).withLayer();
                    animator.setDuration(700);

                    if (i != 4) {
                        animator.withEndAction(new ShowViewRunnable(this, child));
                    }
                }
            }
            ((FlipboardActivity) getContext()).startActivityClearStack(this);
        } else {
            disableZoomedOutAnimated(0);
        }
        // Set in both cases, so later touches are not read as grid taps while it stays set.
        touchCancelled = true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        int index = 0;
        for (FlippingContainer child : flippableViews) {
            index++;
        }
    }
}
