/*
 * Models one page of a flipping OpenGL ES 1.0 view as two textured quads hinged at the page
 * centre: the front half folds by the previous page's angle and the back half by this page's own
 * angle. setGeometry fixes size and position and fills the texture coordinates, setBitmap hands
 * over a snapshot under the renderer lock, loadTexture uploads it to a GL texture (reusing a freed
 * one of equal size) and returns the snapshot to the pool, and drawPage builds vertices and
 * shading each frame. Vertex, colour and texture-coordinate buffers are static, so every page
 * rewrites them before use. startFlip and getFlipProgress hold the animation's target angle, start
 * time and duration.
 */
package flipboard.gui.flipping;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.StringUtil;
import flipboard.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A single page that is drawn as two halves, shaded by its own flip angle and by the angle of the
 * previous page.
 */
public class SinglePage {
	/**
	 * Four vertices of x, y, z, drawn as one triangle strip; shared by every page and rewritten on
	 * each drawPage call.
	 */
	protected final static float frontVertices[] = new float[12];
	protected final static float backVertices[] = new float[12];
	public final static Log log = Log.getLog("flipper");
	/**
	 * Four vertices of RGBA; drawPage writes only the RGB entries, so alpha stays at the 1 set in
	 * the static block.
	 */
	private final static float frontColors[] = new float[16];
	private final static float backColors[] = new float[16];
	/**
	 * Direct buffers in native byte order, because GL reads client arrays from native memory.
	 */
	private final static FloatBuffer frontColorBuffer;
	private final static FloatBuffer backColorBuffer;
	protected final static FloatBuffer frontTexBuffer;
	protected final static FloatBuffer backTexBuffer;
	protected final static FloatBuffer frontVertexBuffer;
	protected final static FloatBuffer backVertexBuffer;
	/**
	 * Four vertices of (s, t); even indexes are s, odd are t.
	 */
	private final static float frontTexCoords[];
	private final static float backTexCoords[];
	/**
	 * Fraction of a flip's duration by which a chained flip is delayed in startFlip, e.g. 0.2 of
	 * 500 ms gives 100 ms.
	 */
	public static float speedFactor;
	public boolean dirty;
	int pageIndex;
	/**
	 * Set when the texture is larger than the page, so loadTexture allocates the padded size and
	 * copies the bitmap into its corner.
	 */
	boolean resized;
	FlipUtil$Direction direction;
	boolean directionConfirmed;
	protected long flipStartTime;
	protected float flipDuration;
	float targetAngle;
	float nextAngle;
	protected ViewSnapshot bitmap;
	protected int textureWidth;
	protected int textureHeight;
	boolean vertical;
	protected float offsetY;
	protected float offsetX;
	protected int width;
	protected int height;
	protected int sideLength;
	volatile boolean loading;
	public boolean pending;
	public boolean flipping;
	/**
	 * Kept within [0, pi] by setAngle; starts at pi.
	 */
	protected float angle = 3.1415927f;
	/**
	 * One-element array so glGenTextures can write into it; 0 means no texture.
	 */
	protected int textureId[] = new int[1];
	protected final FlipView flipView;

	protected FlipRenderer pageList;

	public int drawCount = 0;
	public int updateCount = 0;
	int lastIndex = -1;
	public boolean ready = true;
	public boolean bitmapReady = true;
	public boolean scaledMode = false;

	static {
		// Fills alpha too (indexes 3, 7, 11, 15), which nothing else writes.
		for (int i = 0; i < frontColors.length; i++)
			backColors[i] = frontColors[i] = 1f;

		// Four bytes per float.
		ByteBuffer obb = ByteBuffer.allocateDirect(frontColors.length * 4);
		obb.order(ByteOrder.nativeOrder());
		frontColorBuffer = obb.asFloatBuffer();

		ByteBuffer obb2 = ByteBuffer.allocateDirect(frontColors.length * 4);
		obb2.order(ByteOrder.nativeOrder());
		backColorBuffer = obb2.asFloatBuffer();

		ByteBuffer tbb = ByteBuffer.allocateDirect(8 * 4);
		tbb.order(ByteOrder.nativeOrder());
		frontTexBuffer = tbb.asFloatBuffer();

		ByteBuffer tbb2 = ByteBuffer.allocateDirect(8 * 4);
		tbb2.order(ByteOrder.nativeOrder());
		backTexBuffer = tbb2.asFloatBuffer();

		ByteBuffer vbb = ByteBuffer.allocateDirect(frontVertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		frontVertexBuffer = vbb.asFloatBuffer();

		ByteBuffer vbb2 = ByteBuffer.allocateDirect(backVertices.length * 4);
		vbb2.order(ByteOrder.nativeOrder());
		backVertexBuffer = vbb2.asFloatBuffer();

		frontTexCoords = new float[8];
		backTexCoords = new float[8];

		// Portrait-forced layouts chain flips with half the delay.
		if (FlipboardApplication.instance.shouldForcePortrait())
			speedFactor = 0.10f;
		else
			speedFactor = 0.2f;

	}

	/**
	 * pageList supplies the lock, the render surface, neighbour lookup and the shared texture
	 * state.
	 */
	public SinglePage(FlipView flipView, FlipRenderer pageList) {
		this.flipView = flipView;
		this.pageList = pageList;
	}

	/**
	 * Computes the page's translation so that it sits inside a frame sideLength wide and frameHeight high. For example,
	 * sideLength 1000, width 400 and offsetX 0 give offsetX = -500 + 200 = -300.
	 */
	public final void setGeometry(boolean vertical, int width, int height, int sideLength, int frameHeight, float offsetX, float offsetY) {
		this.vertical = vertical;
		this.width = width;
		this.height = height;
		this.sideLength = sideLength;
		// Same centring in y against frameHeight, e.g. frameHeight 800, height 400 and offsetY 0
		// give -400 + 200 = -200.
		this.offsetY = -frameHeight / 2.0f + height / 2.0f + offsetY;
		this.offsetX = -sideLength / 2.0f + width / 2.0f + offsetX;
		// Texture size and coordinates depend on width and height, so they are redone on every
		// geometry change.
		updateTextureBuffers();
	}

	private void updateTextureBuffers() {
		// Without non-power-of-two support both sides are rounded up, e.g. 300 by 500 becomes 512
		// by 512, and the bitmap fills only part of the texture.
		if (!pageList.npotSupported) {
			textureWidth = StringUtil.roundUpToPowerOfTwo(width);
			textureHeight = StringUtil.roundUpToPowerOfTwo(height);
			resized = true;
		} else {
			// Odd sizes are padded by one, e.g. 301 becomes 302, which also counts as resized.
			textureWidth = width;
			textureHeight = height;
			if ((textureWidth & 0x1) == 1) {
				textureWidth++;
				resized = true;
			}
			if ((textureHeight & 0x1) == 1) {
				textureHeight++;
				resized = true;
			}
		}

		float wf, hf;
		// In scaled mode the page samples the renderer's shared texture, sized by backgroundRect,
		// rather than its own.
		if (scaledMode) {
			wf = sideLength / (float) pageList.backgroundRect.width();
			hf = height / (float) pageList.backgroundRect.height();
		} else {
			// Fraction of the texture holding page pixels, e.g. 300 / 512 = 0.586, so sampling
			// stops at the page edge instead of the padding.
			wf = width / (float) (textureWidth);
			hf = height / (float) textureHeight;
		}

		// Vertical pages split top and bottom: the front uses t from 0 to 0.5 and the back t from
		// 0.5 to 1, with s ordered to match the vertex order in drawPage. Horizontal pages split
		// left (front) and right (back) along s.
		if (vertical) {
			frontTexCoords[0] = 1;
			frontTexCoords[1] = 0;
			frontTexCoords[2] = 0;
			frontTexCoords[3] = 0;
			frontTexCoords[4] = 1;
			frontTexCoords[5] = 0.5f;
			frontTexCoords[6] = 0;
			frontTexCoords[7] = 0.5f;

			backTexCoords[0] = 1;
			backTexCoords[1] = 0.5f;
			backTexCoords[2] = 0;
			backTexCoords[3] = 0.5f;
			backTexCoords[4] = 1;
			backTexCoords[5] = 1;
			backTexCoords[6] = 0;
			backTexCoords[7] = 1;
		} else {
			frontTexCoords[0] = 0;
			frontTexCoords[1] = 0;
			frontTexCoords[2] = 0;
			frontTexCoords[3] = 1;
			frontTexCoords[4] = 0.5f;
			frontTexCoords[5] = 0;
			frontTexCoords[6] = 0.5f;
			frontTexCoords[7] = 1;

			backTexCoords[0] = 0.5f;
			backTexCoords[1] = 0;
			backTexCoords[2] = 0.5f;
			backTexCoords[3] = 1;
			backTexCoords[4] = 1;
			backTexCoords[5] = 0;
			backTexCoords[6] = 1;
			backTexCoords[7] = 1;
		}

		// Scales the unit coordinates to the used region, e.g. s 0.5 with wf 0.586 becomes 0.293.
		for (int i = 0; i < frontTexCoords.length; i++) {
			if (i % 2 == 0) {
				frontTexCoords[i] *= wf;
				backTexCoords[i] *= wf;
			} else {
				frontTexCoords[i] *= hf;
				backTexCoords[i] *= hf;
			}
		}

		FloatBuffer of = getFrontTexBuffer();
		// Locks the same object drawPage locks while pointing GL at it, so coordinates are not
		// rewritten mid-draw; position(0) rewinds after put so both the next put and GL start at
		// the first value.
		synchronized (of) {
			of.put(frontTexCoords);
			((Buffer) of).position(0);
		}

		FloatBuffer ob = getBackTexBuffer();
		synchronized (ob) {
			ob.put(backTexCoords);
			((Buffer) ob).position(0);
		}
	}

	/**
	 * Scaled mode uses the separate buffers in FlipBuffers; both kinds are shared by all pages.
	 */
	FloatBuffer getFrontTexBuffer() {
		return scaledMode ? FlipBuffers.scaledFrontTexBuffer : frontTexBuffer;
	}

	FloatBuffer getBackTexBuffer() {
		return scaledMode ? FlipBuffers.scaledBackTexBuffer : backTexBuffer;
	}

	/**
	 * A null snapshot is ignored. Otherwise the page is marked not ready and the snapshot is
	 * either returned to the pool at once when bitmaps are disabled, or replaces any pending one
	 * (which goes back to the pool) and a frame is requested.
	 */
	public final void setBitmap(ViewSnapshot bmp) {
		pageList.acquireLock("setBitmap");
		try {
			if (bmp != null) {
				ready = false;
				bitmapReady = false;
				if (pageList.bitmapsDisabled) {
					ScreenshotPool.getInstance().recycle(bmp);
				} else {
					if (bitmap != null)
						ScreenshotPool.getInstance().recycle(bitmap);
					bitmap = bmp;
					pageList.surfaceView.requestRender();
				}
			}
		} finally {
			pageList.releaseLock();
		}
	}

	public void setAngle(float angle) {
		updateCount++;
		// Clamps to [0, pi], e.g. 4.0 becomes pi and -0.2 becomes 0.
		angle = Math.min(3.1415927f, angle);
		angle = Math.max(0f, angle);

		// An unchanged angle neither redraws nor notifies.
		boolean requestRender = this.angle != angle;
		this.angle = angle;

		if (requestRender) {
			pageList.surfaceView.requestRender();
			// Notifies the page at pageIndex + 1, whose front half is drawn from this page's
			// angle.
			SinglePage prevPage = getNextPage();
			if (prevPage != null)
				prevPage.onAngleChanged(angle);
		}
	}

	protected void onAngleChanged(float nextAngle) {

	}

	public final float getAngle() {
		return angle;
	}

	/**
	 * A missing previous page counts as angle 0.
	 */
	private float getPrevAngle() {
		SinglePage s = getPreviousPage();
		return s != null ? s.angle : 0;
	}

	public final boolean hasTexture() {
		return textureId[0] != 0;
	}

	public final boolean hasBitmap() {
		return bitmap != null;
	}

	public void drawPage(GL10 gl) {
		if (frontVertices == null) {
			log.warn("SinglePage got told to draw before it was ready");
			return;
		}

		drawCount++;
		gl.glPushMatrix();
		// y is negated so a larger offsetY moves the page down in GL's upward y axis.
		gl.glTranslatef(offsetX, -offsetY, 0);

		// Without a loaded texture the page is drawn with vertex colours only.
		if (scaledMode) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, pageList.textureIds[0]);
		} else {
			if (textureId[0] != 0) {
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
			} else
				gl.glDisable(GL10.GL_TEXTURE_2D);
		}

		// Both angles are mirrored, so angle pi gives 0: f2x = 0 and f2y = radius, a back half
		// lying flat at z 0; angle pi/2 gives f2x = radius and f2y near 0, an edge standing
		// straight out along z.
		float prevAngle = 3.1415927f - getPrevAngle();
		float nextAngle = 3.1415927f - angle;

		// the center of the page is 0,0 so the radius is half the width/height
		float radius = vertical ? height / 2.0f : width / 2.0f;

		// coordinates of the moving edges for front and back
		float f1x = (float) (Math.sin(prevAngle) * radius);
		// x terms become depth (z) and y terms the distance from the hinge in the page plane.
		float f1y = (float) (-Math.cos(prevAngle) * radius);
		float f2x = (float) (Math.sin(nextAngle) * radius);
		float f2y = (float) (Math.cos(nextAngle) * radius);

		if (this.vertical) {
			// front page coordinates
			backVertices[1] = backVertices[2] = backVertices[4] = backVertices[5] = 0;
			// Vertical: front vertices 2 and 3 and back vertices 0 and 1 sit on the hinge line y =
			// 0, z = 0; the other two of each are the moving edge, and x spans the full width.
			frontVertices[7] = frontVertices[8] = frontVertices[10] = frontVertices[11] = 0;

			float start = width / 2.0f;
			frontVertices[0] = frontVertices[6] = start;
			frontVertices[3] = frontVertices[9] = -start;
			backVertices[0] = backVertices[6] = start;
			backVertices[3] = backVertices[9] = -start;
			frontVertices[1] = frontVertices[4] = f1y;
			frontVertices[2] = frontVertices[5] = f1x;

			backVertices[7] = backVertices[10] = -f2y;
			backVertices[8] = backVertices[11] = f2x;
		} else {
			// front page coordinates
			backVertices[0] = backVertices[2] = backVertices[3] = backVertices[5] = 0;
			// Horizontal: the hinge is x = 0, the moving edges get their x from f1y and f2y, and y
			// spans the full height.
			frontVertices[6] = frontVertices[8] = frontVertices[9] = frontVertices[11] = 0;

			float start = height / 2.0f;
			frontVertices[1] = frontVertices[7] = start;
			frontVertices[4] = frontVertices[10] = -start;
			backVertices[1] = backVertices[7] = start;
			backVertices[4] = backVertices[10] = -start;
			frontVertices[0] = frontVertices[3] = -f1y;
			frontVertices[2] = frontVertices[5] = f1x;

			backVertices[6] = backVertices[9] = f2y;
			backVertices[8] = backVertices[11] = f2x;
		}

		// put then rewind, so GL reads from the first vertex.
		frontVertexBuffer.put(frontVertices);
		((Buffer) frontVertexBuffer).position(0);
		backVertexBuffer.put(backVertices);
		((Buffer) backVertexBuffer).position(0);

		// Applies to whichever texture was bound above.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Clockwise winding is treated as front-facing for the strips below.
		gl.glFrontFace(GL10.GL_CW);
		float frontIntensity = 1f;
		float backIntensity = 1f;

		// shadow when pages are on top of each other
		if (angle < 1.5707964f) {
			// Below pi/2 the front half darkens, e.g. angle 0 gives 1 - 0.6 = 0.4 and pi/3 gives
			// 0.7; otherwise the back dims slightly, 0.925 at pi/2 and 1 at pi.
			frontIntensity = (float) (1.0f - Math.cos(angle) * 0.6f);
		} else {
			backIntensity = (float) (1.0f - Math.sin(angle) * 0.075f);
		}

		// shadow from the previous page
		float previousPageAngle = getPrevAngle();
		// A previous page past pi/2 darkens this back half, e.g. pi gives 1 + (-1) * 0.6 = 0.4;
		// otherwise the front dims by at most 0.075.
		float prevPageDarkness = 1;
		float nextPageDarkness = 1;
		if (previousPageAngle > 1.5707964f) {
			prevPageDarkness = (float) (1.0f + Math.cos(previousPageAngle) * 0.6f);
		} else {
			nextPageDarkness = (float) (1.0f - Math.sin(previousPageAngle) * 0.075f);
		}

		// Edge vertices 0 and 1 take frontIntensity and hinge vertices 2 and 3 are also scaled by
		// nextPageDarkness, giving a gradient toward the hinge.
		frontColors[0] = frontColors[1] = frontColors[2] = frontIntensity;
		frontColors[4] = frontColors[5] = frontColors[6] = frontIntensity;
		frontColors[8] = frontColors[9] = frontColors[10] = frontIntensity * nextPageDarkness;
		frontColors[12] = frontColors[13] = frontColors[14] = frontIntensity * nextPageDarkness;

		frontColorBuffer.put(frontColors);
		((Buffer) frontColorBuffer).position(0);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, frontColorBuffer);

		// 12 / 3 = 4 vertices, two triangles per half.
		synchronized (getFrontTexBuffer()) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, frontVertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, getFrontTexBuffer());

			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, frontVertices.length / 3);
		}

		// -------------
		// back
		// -------------

		backColors[0] = backColors[1] = backColors[2] = backIntensity * prevPageDarkness;
		backColors[4] = backColors[5] = backColors[6] = backIntensity * prevPageDarkness;
		backColors[8] = backColors[9] = backColors[10] = prevPageDarkness;
		backColors[12] = backColors[13] = backColors[14] = prevPageDarkness;

		// Back hinge vertices 0 and 1 take backIntensity times prevPageDarkness, edge vertices 2
		// and 3 only prevPageDarkness.
		backColorBuffer.put(backColors);
		((Buffer) backColorBuffer).position(0);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, backColorBuffer);

		synchronized (getBackTexBuffer()) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, backVertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, getBackTexBuffer());

			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, backVertices.length / 3);
		}

		// Undoes the client state and matrix so the next page starts from the same state.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glPopMatrix();
	}

	public final void loadTexture(GL10 gl) {
		long start = System.currentTimeMillis();
		// Recomputed first because texture size may have changed since setGeometry.
		updateTextureBuffers();
		// The bitmap is shared with setBitmap and releaseBitmap, which take the same lock.
		pageList.acquireLock("load gl texture");
		boolean cacheHit = false;
		try {
			if (bitmap != null) {
				// Returns with the bitmap kept, so a later call can retry; finally still releases
				// the lock.
				if (textureHeight == 0 || textureWidth == 0) {
					log.info("Size is 0 for page %s while trying to load a bitmap", pageIndex);
					return;
				}

				// reuse a cached texture of the same size
				if (textureId[0] == 0) {
					// Scans from the end and takes the first freed texture of exactly this size,
					// removing it from the list; a hit skips the off-screen draw below.
					int tw = textureWidth;
					int th = textureHeight;
					int cachedId = 0;
					int i = pageList.freedTextures.size();
					while (--i >= 0) {
						FreedTexture e = pageList.freedTextures.get(i);
						if (e.width == tw && e.height == th) {
							pageList.freedTextures.remove(i);
							if (FlipRenderer.log.enabled) {
								Integer.valueOf(e.textureId);
							}
							cachedId = e.textureId;
							break;
						}
					}
					if (cachedId != 0) {
						textureId[0] = cachedId;
						cacheHit = true;
					}
				}

				// A padded texture is allocated empty at full texture size, then the smaller
				// bitmap is copied to its corner (0, 0).
				if (resized) {
					if (textureId[0] == 0) {
						gl.glGenTextures(1, textureId, 0);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
								GL10.GL_LINEAR);
						gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0,
								GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
					} else
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);

					gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap.width,
								bitmap.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
								bitmap.getBuffer());
				} else {
					// Unpadded: a new texture is created straight from the bitmap, a reused one is
					// overwritten in place.
					if (textureId[0] == 0) {
						gl.glGenTextures(1, textureId, 0);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
						gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.width,
								bitmap.height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bitmap.getBuffer());
					} else {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
						gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap.width,
								bitmap.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
								bitmap.getBuffer());
					}
				}

				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
						GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
						GL10.GL_LINEAR);

				// The pixels now live in the GL texture, so the snapshot goes back to the pool and
				// hasBitmap turns false.
				ScreenshotPool.getInstance().recycle(bitmap);
				bitmap = null;
			}
		} finally {
			pageList.releaseLock();
		}

		// draw the page once outside the visible area so the new texture gets uploaded
		if (!cacheHit) {
			// Shifted by two side lengths; drawPage pushes its own matrix inside this one.
			gl.glPushMatrix();
			gl.glTranslatef(this.sideLength * 2, 0, 0);
			drawPage(gl);
			gl.glPopMatrix();

			new StringBuilder("creating texture took ").append(System.currentTimeMillis() - start);
		}
	}


	final boolean isFlipping() {
		float prev = getPrevAngle();
		// True only when this and the previous page are each within 0.001 of 0 or pi and a texture
		// exists, e.g. 3.1410 counts as an end and 1.0 does not.
		boolean done = angle >= 3.1405927410125734 || angle <= 0.001;
		boolean prevDone = prev >= 3.1405927410125734 || prev <= 0.001;
		return done && prevDone && textureId[0] != 0;
	}

	void recycle(GL10 gl) {
		// Clears only the id, so hasTexture turns false and the next loadTexture takes a freed
		// texture or generates one.
		textureId[0] = 0;

		releaseBitmap();
		dirty = false;
		ready = true;
	}

	void releaseBitmap() {
		pageList.acquireLock("release bitmap");
		try {
			if (bitmap != null) {
				ScreenshotPool.getInstance().recycle(bitmap);
				bitmap = null;
			}
		} finally {
			pageList.releaseLock();
		}
	}

	public final void startFlip(final FlipUtil$Direction d, boolean start, float velocity, int duration,
								boolean multipleFlip) {
		float v1, v2;

		// Speeds under 0.006 are replaced by 0.006 toward the nearer end: above pi/2 toward pi,
		// otherwise toward 0. Faster ones are capped at plus or minus 0.1, e.g. 0.25 becomes 0.1.
		flipDuration = duration;
		direction = d;
		if (Math.abs(velocity) < 0.006f) {
			if (angle > 1.5707964f)
				v1 = (v2 = 0.006f);
			else
				v1 = (v2 = -0.006f);
		} else {
			v1 = (v2 = velocity);
			if (v1 > 0) {
				v2 = Math.min(v1, 0.1f);
			} else {
				v2 = Math.max(v1, -0.1f);
			}
		}

		// NEXT is confirmed only by a negative step, PREVIOUS only by a positive one;
		// onBackPressedComplete runs either way.
		if (start) {
			if (direction == FlipUtil$Direction.NEXT) {
				if (v2 < 0f) {
					flipView.onFlipStarted(FlipUtil$Direction.NEXT);
					directionConfirmed = true;
				} else {
					directionConfirmed = false;
				}
			} else {
				if (v2 > 0f) {
					flipView.onFlipStarted(FlipUtil$Direction.PREVIOUS);
					directionConfirmed = true;
				} else {
					directionConfirmed = false;
				}
			}
			flipView.onBackPressedComplete();
		}

		// e.g. angle 2.0 and velocity 0.003 give step 0.006, target pi and nextAngle 2.006.
		if (v2 > 0) {
			targetAngle = 3.1415927f;
		} else
			targetAngle = 0f;

		nextAngle = v2 + angle;

		flipStartTime = System.currentTimeMillis();

		// The page flipping alongside this one: the previous page for NEXT, the next page
		// otherwise.
		SinglePage secondFlipPage = this.direction == FlipUtil$Direction.NEXT ? getPreviousPage() : getNextPage();

		// Never starts before that page; a multiple flip waits a further speedFactor times
		// duration after its start.
		if (secondFlipPage != null && secondFlipPage.flipping) {
			if (multipleFlip) {
				flipStartTime = Math.max(System.currentTimeMillis(),
						secondFlipPage.flipStartTime + (int) (speedFactor * duration));
			} else {
				flipStartTime = Math.max(System.currentTimeMillis(), secondFlipPage.flipStartTime);
			}
		}
	}

	public final float getFlipProgress() {
		// Elapsed over duration, clamped to [0.001, 1], e.g. 250 ms of 500 gives 0.5; a start time
		// still in the future gives 0.001.
		return StringUtil.clamp((System.currentTimeMillis() - flipStartTime) / flipDuration,
				0.001f, 1f);
	}

	public SinglePage getNextPage() {
		// Callers here treat null as no neighbour.
		return pageList.getTile(pageIndex + 1);
	}

	public SinglePage getPreviousPage() {
		return pageList.getTile(pageIndex - 1);
	}

	public final float getWidth() {
		return width;
	}

	public final float getHeight() {
		return height;
	}
}
