/*
 * Renders the page-flip scene in OpenGL ES 1.x. Other threads change the tile lists and the
 * reordering tile while holding a reentrant one-permit lock. onDrawFrame holds the same lock for
 * the whole frame while it frees the textures of dirty and removed tiles, interpolates each
 * flipping tile's angle, draws only unobscured tiles in comparator order, animates the moving tile
 * pairs, and draws the reordering tile on top. onSurfaceCreated builds the background and
 * pull-to-refresh textures, and onSurfaceChanged derives the camera depth and projection.
 * Runnables passed to postGlRunnable reach the UI thread one frame after the frame that collects
 * them.
 */
package flipboard.gui.flipping;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.BitmapCache;
import flipboard.io.CachedBitmap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer Class for the OpenGL SurfaceView.
 * Handles Transformations, applies respective textures to Tiles
 */
public final class FlipRenderer implements GLSurfaceView.Renderer {

    public static final Log log = Log.getLog("flipper");

    /** The epsilon at which to stop drawing underlying pages.  Set this a bit higher for slower devices. */
    public static float flipEpsilon = (float)Math.PI / 20;

    /**
     * GL View associated with the Renderer class
     */
    public final GLSurfaceView surfaceView;

    /**
     * List that keeps track of horizontal tiles
     */
    final ArrayList<SinglePage> tiles;

    /**
     * List that explicitly keeps track of tile pages, does not include first and last dummy tiles.
     */
    final ArrayList<SinglePage> pageTiles;

    /**
     * Texture coordinate scale of the pull-to-refresh texture.
     */
    PointF textureScale;
    /**
     * Holds outgoing/incoming pairs: the even index is the outgoing tile and the next index its
     * incoming partner, which is how onDrawFrame reads them.
     */
    private final ArrayList<FlipTransitionView> movingTiles;
    /**
     * Both lists are guarded by the monitor of pendingGlRunnables, not by the render lock;
     * runnablesToRun holds the batch collected on the previous frame.
     */
    private final List<Runnable> pendingGlRunnables;   // execute GL code runnables
    private final List<Runnable> runnablesToRun;
    /**
     * Filled and emptied within a single onDrawFrame call.
     */
    private final ArrayList<SinglePage> drawQueue;      // tile draw queue used in onDrawFrame
    public boolean npotSupported;
    RefreshIndicator headTile;
    LoadMoreIndicator tailTile;
    protected float cameraZ;
    /**
     * The view notified when flips finish
     */
    final FlipView flipListener;
    /**
     * Drawn last in each frame, with depth testing off.
     */
    protected SinglePage reorderingTile;
    /**
     * Read once at the start of each frame, so a change during a frame takes effect on the next
     * one.
     */
    boolean flipInProgress;
    /**
     * Last drawn tile, redrawn while a flip is in progress and nothing else is queued
     */
    private SinglePage lastFlippedTile;
    /**
     * Set in onSurfaceCreated to 0.4 when portrait is forced, else 0.45.
     */
    private float depthScale; // z-axis scale applied to the tiles
    private final Interpolator flipInterpolator, moveInterpolator;
    /**
     * Together with lockAcquireTime and lockReason, this records how long the current owner waited
     * for the lock and why it took it.
     */
    private long lockStartTime;

    private final Comparator<SinglePage> tileComparator;
    private final List<SinglePage> removedTiles;
    private long lockAcquireTime;
    private String lockReason;
    /**
     * Reentrancy count for the owner thread held in renderThread; the permit is returned only when
     * it drops back to zero.
     */
    private AtomicInteger lockDepth = new AtomicInteger();
    /**
     * Threshold that decides which tile of a moving pair is drawn first, and how
     * TileDepthComparator orders tiles.
     */
    final float rightAngle = (float) (Math.PI / 2);
    /**
     * textureIds[0] is the background texture.
     * textureIds[1] is the pull-to-refresh texture
     */
    int[] textureIds = new int[2];
    /**
     * When set, the next frame recycles every tile's texture with fake=false, so nothing is
     * cached; the frame then clears the flag.
     */
    boolean reclaimTiles;

    Rect backgroundRect, pullRefreshRect;
    /**
     * A single non-fair permit; acquireLock and tryAcquireLock layer per-thread reentrancy on top
     * of it.
     */
    private final Semaphore lock = new Semaphore(1, false);

    /** Maximum number of freed textures kept for reuse */
    int maxCachedTiles;
    boolean bitmapsDisabled;
    /**
     * Texture id and size of each recycled texture, recorded instead of deleting it.
     */
    List<FreedTexture> freedTextures;
    /**
     * The thread that currently owns the lock, or null when no thread holds it.
     */
    private Thread renderThread;

    /**
     * Takes the GL view from the FlipView, which also receives flip callbacks. Records the
     * intrinsic sizes of the two drawables; pullRefreshRect later scales the power-of-two texture
     * coordinates.
     */
    public FlipRenderer(FlipView flipView) {
        freedTextures = new ArrayList<FreedTexture>();
        tiles = new ArrayList<SinglePage>();
        pageTiles = new ArrayList<SinglePage>();
        drawQueue = new ArrayList<SinglePage>();
        tileComparator = new TileDepthComparator(this);
        removedTiles = new ArrayList<SinglePage>(4);
        movingTiles = new ArrayList<FlipTransitionView>();
        pendingGlRunnables = new ArrayList<Runnable>();
        runnablesToRun = new ArrayList<Runnable>();
        surfaceView = flipView.glView;
        this.flipListener = flipView;

        // In forced portrait, a larger factor gives a stronger deceleration at the end of a flip.
        if (FlipboardApplication.instance.shouldForcePortrait()) {
            flipInterpolator = new DecelerateInterpolator(1.6f);
        } else {
            flipInterpolator = new DecelerateInterpolator(0.6f);
        }
        moveInterpolator = new BounceInterpolator();

        // load bg and pull refresh drawables
        Drawable d = android.support.v4.content.res.ResourcesCompat.getDrawable(surfaceView.getResources(), R.drawable.background_pattern, null);
        backgroundRect = new Rect(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d = android.support.v4.content.res.ResourcesCompat.getDrawable(surfaceView.getResources(), R.drawable.pull_refresh, null);
        pullRefreshRect = new Rect(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    /**
     * Reentrant: the owner thread only bumps lockDepth, and other threads block (ignoring
     * interrupts) until the permit is free. Timing and owner fields are written only after the
     * permit is held. Every call must be paired with releaseLock on the same thread.
     */
    public final void acquireLock(String callee) {
        Thread currentThread = Thread.currentThread();
        if (currentThread == renderThread) {
            lockDepth.incrementAndGet();
        } else {
            long startTime = System.currentTimeMillis();
            lock.acquireUninterruptibly();
            lockStartTime = startTime;
            lockAcquireTime = System.currentTimeMillis();
            lockReason = callee;
            renderThread = currentThread;
            lockDepth.incrementAndGet();
        }
    }

    /**
     * Like acquireLock, but a non-owner waits at most 20 ms. On timeout or interrupt it returns
     * false, and the caller must not call releaseLock; on true it must.
     */
    public final boolean tryAcquireLock(String callee) {
        Thread currentThread = Thread.currentThread();
        if (currentThread == renderThread) {
            lockDepth.incrementAndGet();
            return true;
        } else {
            long startTime = System.currentTimeMillis();
            try {
                if (lock.tryAcquire(20, TimeUnit.MILLISECONDS)) {
                    lockStartTime = startTime;
                    lockAcquireTime = System.currentTimeMillis();
                    lockReason = callee;
                    renderThread = currentThread;
                    lockDepth.incrementAndGet();
                    return true;
                }
            } catch (InterruptedException e) {
                // return false below.
            }

            return false;
        }
    }

    /**
     * Throws when called from a thread that does not own the lock. Example: acquiring twice gives
     * depth 2; the first release leaves depth 1 with the lock held, and the second clears
     * renderThread and returns the permit.
     */
    public final void releaseLock() {
        Thread currentThread = Thread.currentThread();
        if (currentThread != renderThread) {
            throw new RuntimeException("wrong thread!");
        }
        if (lockDepth.decrementAndGet() == 0) {
            if (log.enabled) {
                long time = System.currentTimeMillis();
                long timeBlocked = lockAcquireTime - lockStartTime;
                long timeBusy = time - lockAcquireTime;
                String threadName = currentThread.getName();
                if (time - lockStartTime > 20) {
                    Object[] lockStats = {threadName, lockReason, timeBlocked, timeBusy};
                }
            }
            // The owner is cleared before the permit is returned, so the next thread to acquire it
            // never sees a stale owner.
            renderThread = null;
            lock.release();
        }
    }

    /**
     * Each call adds one tile, so callers must add an outgoing tile and then its incoming partner
     * to keep the pairs aligned.
     */
    public final void addMovingTile(FlipTransitionView tile) {
        acquireLock("add tile");
        try {
            FlipUtil.onAnimationStarted();
            movingTiles.add(tile);
        } finally {
            releaseLock();
        }
    }

    /**
     * This method will allow drawing of a tile on top of the existing queued tiles.
     */
    final public void setReorderingTile(SinglePage tile) {
        acquireLock("setReorderingTile");
        try {
            if (reorderingTile != null) {
                removeReorderingTile();
            }

            reorderingTile = tile;
            surfaceView.requestRender();
        } finally {
            releaseLock();
        }
    }

    final public void removeReorderingTile() {
        acquireLock("removeReorderingTile");
        try {
            if (reorderingTile != null) {
                removedTiles.add(reorderingTile);
                reorderingTile = null;
                surfaceView.requestRender();
            }
        } finally {
            releaseLock();
        }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        // When false, the pull-to-refresh image is uploaded into a power-of-two texture further
        // below.
        npotSupported = extensions.contains("GL_OES_texture_npot");

        // renderer info strings, built but not logged
        new StringBuilder("GL_RENDERER = ").append(gl.glGetString(GL10.GL_RENDERER));
        new StringBuilder("GL_VENDOR = ").append(gl.glGetString(GL10.GL_VENDOR));
        new StringBuilder("GL_VERSION = ").append(gl.glGetString(GL10.GL_VERSION));
        new StringBuilder("GL_EXTENSIONS = ").append(gl.glGetString(GL10.GL_EXTENSIONS));

        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0, 0, 0, 0);

        gl.glClearDepthf(1);
        gl.glEnable(GL10.GL_DEPTH_TEST);

        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // destroy textures
        gl.glDeleteTextures(2, textureIds, 0);
        gl.glGenTextures(1, textureIds, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

        // load bg
        CachedBitmap cachedBitmap = BitmapCache.instance.getEntry(R.drawable.background_pattern);
        // GLUtils copies the pixels into GL, so the cache entry can be released right after the
        // upload.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, cachedBitmap.load(), 0);
        cachedBitmap.release();

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

        gl.glGenTextures(1, textureIds, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

        CachedBitmap bitmapHolder = BitmapCache.instance.getEntry(R.drawable.pull_refresh);
        bitmapHolder.getHeight();
        Bitmap image = bitmapHolder.load();

        boolean releaseBitmap = false;
        // A bitmap with an unknown config is copied to ARGB_8888 before upload. On
        // OutOfMemoryError the cache is purged by the image's pixel count and the copy is retried
        // once; a second failure propagates. The cache entry is then released, and the copy is
        // recycled after upload.
        if (image.getConfig() == null) {
            try {
                image = image.copy(Bitmap.Config.ARGB_8888, false);
            } catch (OutOfMemoryError e) {
                BitmapCache.instance.emergencyPurge(image.getWidth() * image.getHeight());
                image = image.copy(Bitmap.Config.ARGB_8888, false);
            }
            bitmapHolder.release();
            releaseBitmap = true;
        }

        if (this.npotSupported) {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);
            textureScale = new PointF(1f, 1f);
        } else {
            // we need pot
            int nw = StringUtil.nextPowerOfTwo(image.getWidth());
            int nh = StringUtil.nextPowerOfTwo(image.getHeight());

            // Allocates an empty texture of the padded size, then writes the image into its
            // top-left corner.
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, nw, nh, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
            GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, image);

            textureScale = new PointF((float) pullRefreshRect.width() / nw, (float) pullRefreshRect.height() / nh);
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]);
        if (releaseBitmap) {
            image.recycle();
        }

        if (FlipboardApplication.instance.shouldForcePortrait()) {
            depthScale = 0.4f;
        } else {
            depthScale = 0.45f;
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // this happens after onSurfaceCreated and reshapes the viewport
        float fovRatio = 45f;
        // Example: viewAngle is 3π/8 − π/4 = π/8. With height 800, cameraZ = −400 ·
        // sin(67.5°)/sin(22.5°) ≈ −965.7, so the near plane is about 565.6 and the far plane about
        // 965.8.
        float targetAngle = (float) (3.0 * Math.PI / 8.0);
        float viewAngle = targetAngle - (float) (Math.PI / 4.0);
        cameraZ = (float) (height / -2.0f / Math.sin(viewAngle) * Math.sin(targetAngle));

        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glViewport(0, 0, width, height);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        float ratio = (float) width / height;
        GLU.gluPerspective(gl, fovRatio, ratio, -cameraZ - height / 2.0f - 0.1f, -cameraZ + 0.1f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glEnable(GL10.GL_CULL_FACE);
    }

    /**
     * Tiles without a texture are recycled only in scaled mode. A textured tile that is flipping
     * has its texture id cached when there is no GL handle, or on a fake recycle while the cache
     * is below maxCachedTiles; otherwise the texture is deleted. Textured tiles that are not
     * flipping are left untouched. Example: with maxCachedTiles 3 and three cached, a dirty tile's
     * texture is deleted.
     */
    final void recycleTexture(GL10 gl, SinglePage tile, boolean fake) {
        if (!tile.hasTexture()) {
            if (tile.scaledMode) {
                tile.recycle(gl);
            }
        } else if (tile.isFlipping()) {
            int textureId = tile.textureId[0];
            int textureWidth = tile.textureWidth;
            int textureHeight = tile.textureHeight;

            if (gl == null || (fake && (freedTextures.size() < maxCachedTiles))) {
                freedTextures.add(new FreedTexture(textureId, textureWidth, textureHeight));
                if (log.enabled) {
                    Integer.valueOf(textureId);
                }
            } else {
                gl.glDeleteTextures(1, tile.textureId, 0);
            }
            tile.recycle(gl);
        }
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // The lock is held for the whole frame, so other threads cannot change the tile lists
        // while they are being walked and drawn.
        acquireLock("onDrawFrame");

        // flipInProgress is snapshotted once, so every check in this frame sees the same value.
        boolean localFlipInProgress = flipInProgress;
        boolean needRedraw = false;

        try {
            if (!movingTiles.isEmpty()) {
                needRedraw = true;
            }

            // load any pending tiles
            for (int i = tiles.size() - 1; i >= 0; i--) {
                SinglePage tile = tiles.get(i);
                if (reclaimTiles) {
                    recycleTexture(gl, tile, false);
                } else if (tile.dirty) {
                    recycleTexture(gl, tile, true);
                }
            }

            // Tiles removed by other threads are freed here on the GL thread with fake=false, so
            // their textures are deleted rather than cached.
            if (removedTiles.size() > 0) {
                for (int i = removedTiles.size() - 1; i >= 0; i--) {
                    SinglePage n = removedTiles.get(i);
                    recycleTexture(gl, n, false);
                }
                removedTiles.clear();
            }

            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);  // clear color = depth in OpenGL coordinates
            gl.glLoadIdentity();                       // reset the matrix to its default state

            // rotate strip the amount it has been dragged
            gl.glTranslatef(0f, 0f, cameraZ);
            gl.glScalef(1f, 1f, depthScale);

            int tileCount = tiles.size();
            SinglePage prevTile = null;
            int drawQueueSize = 0;
            for (int j = 0; j < tileCount; j++) {
                SinglePage tile = tiles.get(j);

                // load pending bitmaps
                if (tile.hasBitmap()) {
                    tile.loadTexture(gl);
                }

                float t;
                // A tile that is still loading keeps its current angle, and t stays 0, so it
                // neither finishes nor requests a redraw.
                if (tile.flipping && !tile.loading) {
                    t = tile.getFlipProgress();
                    float interpolatedValue = flipInterpolator.getInterpolation(t);
                    float nextAngle = tile.nextAngle;
                    // Linear blend from nextAngle to targetAngle. Example: with factor 0.6 and t =
                    // 0.5, the interpolation is 1 − 0.5^1.2 ≈ 0.565, so a 0→π flip sits at about
                    // 1.78 rad.
                    float angle = nextAngle + (tile.targetAngle - nextAngle) * interpolatedValue;
                    // Angles within 0.001 of flat snap to exactly 0 or π only when the flip heads
                    // that way or its direction is unconfirmed.
                    if (angle < 0.001f) {
                        // fast case
                        if (tile.direction == FlipUtil$Direction.NEXT || (tile.directionConfirmed == false)) {
                            angle = 0;
                        }
                    } else if (angle >= Math.PI - 0.001f) {
                        if (tile.direction == FlipUtil$Direction.PREVIOUS || (tile.directionConfirmed == false)) {
                            angle = (float) Math.PI;
                        }
                    }

                    tile.setAngle(angle);

                    // end of the animation, lets notify our delegate if we are flipping a page
                    if (t == 1 && (localFlipInProgress == false || tile.directionConfirmed == false)) {
                        tile.flipping = false;
                        if (tile.directionConfirmed) {
                            flipListener.onFlipFinished(tile.direction);
                        }
                        flipListener.onFlipFinished(tile);
                    }

                    needRedraw = true;
                } else {
                    t = 0;
                }

                // The first tile is compared against angle 0. Example: previous tile at 1.0 and
                // this tile at 1.1 differ by 0.1 < 0.157, so this tile is obscured and skipped. A
                // tile is queued only if it or the tile before it is flipping.
                float prevAngle = (prevTile == null) ? 0 : prevTile.getAngle();
                boolean isObscured = tile.getAngle() - prevAngle < flipEpsilon;
                if (!isObscured && ((tile.flipping) || (prevTile != null && prevTile.flipping == true))) { // is tile obscured?
                    // Mid-animation tiles ask for another frame, and finished ones do not.
                    needRedraw |= t > 0 && t < 1;
                    drawQueue.add(tile);
                    drawQueueSize++;
                }
                prevTile = tile;
            }

            // clear screen
            if (drawQueue.isEmpty() && (!localFlipInProgress || lastFlippedTile == null)) {
                gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);
            } else {
                gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
            }


            // draw tiles, since the tile list is ordered from bottom to top, we just iterate
            if (!drawQueue.isEmpty()) {
                Collections.sort(drawQueue, tileComparator);
                int sz = drawQueue.size();
                for (int i = 0; i < sz; i++) {
                    SinglePage tile = drawQueue.get(i);
                    tile.drawPage(gl);
                }
                // The last tile in sorted order is kept, so frames with an empty queue during a
                // flip can redraw it unless it has been resized.
                lastFlippedTile = drawQueue.get(drawQueue.size() - 1);
                drawQueue.clear();
            } else if (localFlipInProgress && lastFlippedTile != null && !lastFlippedTile.resized) {
                lastFlippedTile.drawPage(gl);
            }

            reclaimTiles = false;

            // drop all moving tiles once regular tiles were queued for drawing
            if (drawQueueSize > 0) {
                int tileCountBefore = movingTiles.size();

                for (int k = tileCountBefore - 1; k >= 0; k--) {
                    FlipTransitionView tile0 = movingTiles.get(k);
                    recycleTexture(gl, tile0, false);
                }

                int freeUpDemand = movingTiles.size();
                FlipboardManager.sharedInstance.runOnUiThread(new TileMemoryRunnable(this, freeUpDemand));
                movingTiles.clear();
            }

            // animate the moving tile pairs
            for (int k = movingTiles.size() - 2; k >= 0; k -= 2) {
                FlipTransitionView tileOut = movingTiles.get(k);
                FlipTransitionView tileIn = movingTiles.get(k + 1);
                // A pair with a null tile ends every moving animation: the non-null tiles are
                // freed, the list is cleared, and the loop stops.
                if (tileOut == null || tileIn == null) {
                    Log.main.error(Format.format("One of the tiles is null while moving, in %s, out %s", tileOut, tileIn));
                    for (int idx = movingTiles.size() - 1; idx >= 0; idx--) {
                        FlipTransitionView tile = movingTiles.get(idx);
                        if (tile != null) {
                            recycleTexture(gl, tile, false);
                        }
                    }
                    FlipboardManager.sharedInstance.runOnUiThread(new TileMemoryTrimRunnable(this, movingTiles.size()));
                    movingTiles.clear();
                    break;
                } else {
                    // pop out and in tiles from the same array according to the current time and elapsed
                    float t = tileOut.getFlipProgress();
                    float interpolatedValue = moveInterpolator.getInterpolation(t);
                    // check if this animation has ended
                    boolean stillRunning = t < 1 || (tileOut.reverse.booleanValue() && !tileOut.ready);
                    boolean animDone = !stillRunning;
                    if (animDone || tileOut.controller == null || !tileOut.controller.visible) {
                        recycleTexture(gl, tileOut, false);
                        recycleTexture(gl, tileIn, false);
                        movingTiles.remove(k + 1);
                        movingTiles.remove(k);
                        FlipboardManager.sharedInstance.runOnUiThread(new TilePairEndRunnable(this));
                    } else {
                        // The bounce-interpolated progress maps to a rotation from 0 to π.
                        tileOut.setAngle((float) Math.PI * interpolatedValue);  // write interpolated rotation directly to publicly accessible angle
                    }
                }
            }
            for (int k = movingTiles.size() - 2; k >= 0; k -= 2) {
                FlipTransitionView tileOut = movingTiles.get(k);
                FlipTransitionView tileIn = movingTiles.get(k + 1);

                if (tileOut.hasBitmap()) {
                    tileOut.loadTexture(gl);
                }

                if (tileIn.hasBitmap()) {
                    tileIn.loadTexture(gl);
                }

                // Below a right angle, the outgoing tile is drawn first (skipped when nearly flat)
                // and the incoming tile over it. Past a right angle the order reverses, and the
                // incoming tile is skipped when the outgoing tile is within flipEpsilon of π.
                if (tileOut.angle < rightAngle) {
                    if (tileOut.getAngle() > flipEpsilon) {
                        tileOut.drawPage(gl);
                    }
                    tileIn.drawPage(gl);
                } else {
                    if (tileOut.getAngle() < Math.PI - flipEpsilon) {
                        tileIn.drawPage(gl);
                    }
                    tileOut.drawPage(gl);
                }
            }

            if (reorderingTile != null) {
                if (reorderingTile.hasBitmap()) {
                    reorderingTile.loadTexture(gl);
                }
                // draw on top of everything else
                gl.glDisable(GL10.GL_DEPTH_TEST);
                gl.glEnable(GL10.GL_BLEND);
                reorderingTile.drawPage(gl);
                gl.glDisable(GL10.GL_BLEND);
                gl.glEnable(GL10.GL_DEPTH_TEST);
            }

            if (needRedraw) {
                surfaceView.requestRender();
            }

            // Only one error is read per frame, and codes outside this list are ignored.
            int error = gl.glGetError();
            if (error != 0) {
                if (error == GL10.GL_OUT_OF_MEMORY) {
                    Log.main.error("OpenGL is out of memory, that's bad");
                } else if (error == GL10.GL_INVALID_OPERATION) {
                    Log.main.error("OpenGL says invalid operation");
                } else if (error == GL10.GL_INVALID_VALUE) {
                    Log.main.error("OpenGL says invalid value");
                } else if (error == GL10.GL_INVALID_ENUM) {
                    Log.main.error("OpenGL says invalid enum");
                } else if (error == GL10.GL_STACK_OVERFLOW) {
                    Log.main.error("OpenGL says stack overflow");
                } else if (error == GL10.GL_STACK_UNDERFLOW) {
                    Log.main.error("OpenGL says stack underflow");
                }
            }
            // post runnables from the shared FlipboardManager
            synchronized (pendingGlRunnables) {
                Iterator iter = runnablesToRun.iterator();
                while (iter.hasNext()) {
                    FlipboardManager.sharedInstance.runOnUiThread((Runnable) iter.next());
                }
                runnablesToRun.clear();
                if (!pendingGlRunnables.isEmpty()) {
                    runnablesToRun.addAll(pendingGlRunnables);
                    pendingGlRunnables.clear();
                    surfaceView.requestRender();
                }
            }
        } finally {
            releaseLock();
        }
    }

    /** Index -1 returns the head tile, pageTiles.size() the tail tile */
    public final SinglePage getTile(int tileIndex) {
        SinglePage n = null;
        if (tileIndex >= 0 && tileIndex < pageTiles.size()) {
            n = pageTiles.get(tileIndex);
        } else if (tileIndex == -1) {
            n = headTile;
        } else if (tileIndex == pageTiles.size()) {
            n = tailTile;
        }
        return n;
    }

    /**
     * Inserts a page tile at the given position of the page list, between the head and tail tiles,
     * and renumbers the tiles after it.
     */
    public final void addPage(SinglePage page, int position) {
        acquireLock("addPage");
        try {
            pageTiles.add(position, page);
            tiles.add(headTile != null ? position + 1 : position, page);
            updatePageIndices();
            surfaceView.requestRender();
        } finally {
            releaseLock();
        }
    }

    /**
     * Removes the page tile at the given position; its texture is freed on the GL thread by the
     * next frame.
     */
    public final void removePage(int position) {
        acquireLock("removePage");
        try {
            SinglePage page = pageTiles.remove(position);
            tiles.remove(page);
            page.releaseBitmap();
            removedTiles.add(page);
            updatePageIndices();
            surfaceView.requestRender();
        } finally {
            releaseLock();
        }
    }

    /**
     * Sets the tile lying under the first page (index -1), replacing any previous one.
     */
    public final void setStartBookEndPage(RefreshIndicator page) {
        acquireLock("setStartBookEndPage");
        try {
            if (headTile != null) {
                tiles.remove(headTile);
                removedTiles.add(headTile);
            }
            headTile = page;
            page.pageIndex = -1;
            tiles.add(0, page);
        } finally {
            releaseLock();
        }
    }

    /**
     * Sets the tile lying over the last page (index pageTiles.size()), replacing any previous one.
     */
    public final void setEndBookEndPage(LoadMoreIndicator page) {
        acquireLock("setEndBookEndPage");
        try {
            if (tailTile != null) {
                tiles.remove(tailTile);
                removedTiles.add(tailTile);
            }
            tailTile = page;
            tiles.add(page);
            updatePageIndices();
        } finally {
            releaseLock();
        }
    }

    /** Page tiles are numbered by list position; the tail tile follows the last page. */
    private void updatePageIndices() {
        for (int i = 0; i < pageTiles.size(); i++) {
            pageTiles.get(i).pageIndex = i;
        }
        if (tailTile != null) {
            tailTile.pageIndex = pageTiles.size();
        }
    }

    /**
     * Queue a runnable; a later onDrawFrame call posts it to the UI thread.
     */
    public final void postGlRunnable(Runnable runnable) {
        synchronized (pendingGlRunnables) {
            pendingGlRunnables.add(runnable);
        }
    }

    /**
     * bitmapsDisabled is set before the lock is taken. Under the lock, moving animations are
     * dropped, each tile's bitmap is released and its first texture id zeroed, and the
     * freed-texture list is emptied.
     */
    final void releaseAllTextures() {
        bitmapsDisabled = true;
        acquireLock("noBitmaps");
        try {
            // remove outstanding animations
            if (!movingTiles.isEmpty()) {
                FlipUtil.removeRunningAnimations(movingTiles.size());
                movingTiles.clear();
            }
            for (SinglePage tile : tiles) {
                tile.releaseBitmap();
                tile.textureId[0] = 0;
            }
            if (freedTextures.size() > 0) {
                int[] tex = new int[1];
                for (FreedTexture freedTexture : freedTextures) {
                    tex[0] = freedTexture.textureId;
                }
                freedTextures.clear();
            }
        } finally {
            releaseLock();
        }
    }
}
