/*
 * Base for the pull indicators drawn over a page with OpenGL ES 1.x. It draws an icon quad, using
 * the renderer's texture pageList.textureIds[1], whose rotation animates toward targetRotation,
 * and a text label beside it, rendered from an FLTextView into this indicator's own texture.
 * setText only marks the label dirty under the object's lock; the next drawPage rebuilds the
 * texture under the same lock. Icon geometry comes from updateTextureBuffers, which drawPage calls
 * lazily while contentWidth is zero, and subclasses extend it to set the icon position.
 */
package flipboard.gui.flipping;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class PullIndicator extends SinglePage {
    /**
     * Current icon angle in degrees around the z axis, stepped toward targetRotation on each
     * frame.
     */
    float rotation = 0.0f;
    float targetRotation = 0.0f;

    /**
     * Holds the label texture name; recycle sets it back to 0.
     */
    private int[] textureIds = new int[1];

    private String text;
    private boolean textDirty = false;

    protected boolean enabled = true;

    final float spacing;

    /**
     * Translation of the icon centre from the page centre; subclasses set it in
     * updateTextureBuffers.
     */
    float offsetX2;
    float offsetY2;

    /**
     * Icon size taken from pageList.pullRefreshRect. A width of zero means the geometry is not
     * built yet, and drawPage uses that as its trigger.
     */
    float contentWidth;
    float contentHeight;

    /**
     * Time of the last rotation step. Subclasses reset it when the target changes, so the first
     * step is not measured from a stale time.
     */
    long lastUpdateMillis;

    /**
     * These buffers are static, so every indicator instance shares them; each geometry or label
     * rebuild overwrites them for all instances.
     */
    private static final FloatBuffer vertices;
    private static final FloatBuffer pageVertices;

    private static final FloatBuffer texCoords;
    private static final FloatBuffer pageTexCoords;

    protected static final FloatBuffer defaultVertices;
    protected static final FloatBuffer defaultTexCoords;

    static {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        defaultVertices = byteBuffer.asFloatBuffer();

        ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer2.order(ByteOrder.nativeOrder());
        defaultTexCoords = byteBuffer2.asFloatBuffer();

        // The size is 4 vertices × 3 floats (x, y, z) × 4 bytes; the texture-coordinate buffers
        // use 2 floats per vertex.
        ByteBuffer buffer4 = ByteBuffer.allocateDirect(4 * 3 * 4);
        buffer4.order(ByteOrder.nativeOrder());
        vertices = buffer4.asFloatBuffer();

        ByteBuffer byteBuffer3 = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer3.order(ByteOrder.nativeOrder());
        texCoords = byteBuffer3.asFloatBuffer();

        ByteBuffer byteBuffer5 = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer5.order(ByteOrder.nativeOrder());
        pageTexCoords = byteBuffer5.asFloatBuffer();

        ByteBuffer byteBuffer6 = ByteBuffer.allocateDirect(4 * 3 * 4);
        byteBuffer6.order(ByteOrder.nativeOrder());
        pageVertices = byteBuffer6.asFloatBuffer();
    }

    public PullIndicator(FlipView pager, FlipRenderer renderer) {
        super(pager, renderer);
        scaledMode = true;
        spacing = renderer.surfaceView.getContext().getResources().getDimensionPixelSize(R.dimen.item_space);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    final void setText(String text) {
        this.text = text;
        // Only the flag change is synchronized; drawPage checks the flag under the same lock
        // before rebuilding the label texture.
        synchronized (this) {
            this.textDirty = true;
        }
    }

    @Override
    public final void drawPage(GL10 gl) {
        super.drawPage(gl);

        if (this.enabled) {
            // Builds the geometry on first draw, when pullRefreshRect is read from the renderer.
            if (this.contentWidth == 0) {
                updateTextureBuffers();
            }

            if (this.targetRotation != this.rotation) {
                long now = System.currentTimeMillis();
                if (this.rotation != this.targetRotation) {
                    // Speed is 0.8 degrees per millisecond, so a 180-degree turn takes 225 ms. For
                    // example, a 16 ms gap advances 12.8 degrees; the result is clamped so it
                    // never overshoots the target.
                    float delta = 0.8f * (now - this.lastUpdateMillis);
                    if (this.rotation < this.targetRotation) {
                        this.rotation += delta;
                        if (this.rotation > this.targetRotation) {
                            this.rotation = this.targetRotation;
                        }
                    } else {
                        this.rotation -= delta;
                        if (this.rotation < this.targetRotation) {
                            this.rotation = this.targetRotation;
                        }
                    }
                    // Asks for another frame so the animation keeps running until rotation reaches
                    // the target.
                    pageList.surfaceView.requestRender();
                }
                this.lastUpdateMillis = now;
            }

            // Depth testing is switched off and blending on, so the overlay draws over the page
            // with transparency; both are restored at the end.
            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glEnable(GL10.GL_BLEND);
            // The outer matrix holds the translation shared by icon and label. The inner push
            // limits the rotation to the icon, so the label is not rotated.
            gl.glPushMatrix();

            gl.glTranslatef(this.offsetX2, this.offsetY2, 0.0f);
            gl.glPushMatrix();

            gl.glRotatef(this.rotation, 0.0f, 0.0f, 1.0f);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, pageList.textureIds[1]);

            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glFrontFace(GL10.GL_CCW);

            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);

            // The four vertices, in strip order top-right, top-left, bottom-right, bottom-left,
            // form one quad.
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

            gl.glPopMatrix();

            synchronized (this) {
                if (this.textDirty) {
                    // The old texture is deleted first. If the measured view is empty, the flag
                    // stays set and the rebuild is tried again next frame, leaving no label
                    // texture meanwhile.
                    gl.glDeleteTextures(1, textureIds, 0);

                    FLTextView textview = new FLTextView(this.flipView.getContext());
                    textview.setTextColor(Color.WHITE);
                    textview.setTypeface(FlipboardManager.sharedInstance.mediumTypeface);
                    textview.setMargins(1, 18);
                    textview.setText(text);
                    textview.setBackgroundResource(android.R.color.transparent);
                    // Width is capped at the page width minus the icon and three spacings, and
                    // height at the page height. AT_MOST lets the view shrink to fit its text.
                    textview.measure(View.MeasureSpec.makeMeasureSpec((int) (this.sideLength - (this.contentWidth + 3.0f * this.spacing)), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(this.height, View.MeasureSpec.AT_MOST));
                    textview.layout(0, 0, textview.getMeasuredWidth(), textview.getMeasuredHeight());

                    if (textview.getWidth() > 0 && textview.getHeight() > 0) {
                        ViewSnapshot snapshot = ScreenshotPool.getInstance().createScreenshot(textview);
                        gl.glEnable(GL10.GL_CULL_FACE);
                        gl.glGenTextures(1, textureIds, 0);
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
                        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                        float texRightX;
                        float texBottomY;
                        // Without non-power-of-two support, the texture is allocated at the sizes
                        // roundUpPow2 returns and the snapshot is copied into its top-left corner.
                        // Texture coordinates then cover only the used fraction; for example, 300
                        // wide in 512 gives texRightX ≈ 0.586.
                        if (pageList.npotSupported) {
                            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, snapshot.width, snapshot.height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, snapshot.getBuffer());
                            texRightX = 1.0f;
                            texBottomY = 1.0f;
                        } else {
                            int texWidth = StringUtil.roundUpPow2(snapshot.width);
                            int texHeight = StringUtil.roundUpPow2(snapshot.height);
                            texRightX = (float) snapshot.width / texWidth;
                            texBottomY = (float)snapshot.height / texHeight;

                            // Passing null data only allocates the storage; glTexSubImage2D then
                            // fills the used region.
                            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texWidth, texHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
                            gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, snapshot.width, snapshot.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, snapshot.getBuffer());
                        }

                        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

                        float contentWidth = textview.getWidth();
                        float contentHeight = textview.getHeight();

                        // The label quad's left edge is at x = 0 and it is centred vertically on y
                        // = 0, so after the later translation it starts just right of the icon.
                        int xOffset = 0;
                        int yOffset = (int)(contentHeight / 2.0f);
                        float[] pageVerts = new float[] {
                                contentWidth + xOffset, yOffset, 0.0f,
                                xOffset, yOffset, 0.0f,
                                contentWidth + xOffset, yOffset - contentHeight, 0.0f,
                                xOffset, yOffset - contentHeight, 0.0f,
                        };
                        // put advances the buffer position, so it is rewound to 0 so that the
                        // pointer call reads from the first vertex.
                        this.pageVertices.put(pageVerts);
                        ((Buffer) this.pageVertices).position(0);

                        float[] pageTexCoordArr = new float[]{
                                texRightX, 0.0f,
                                0.0f, 0.0f,
                                texRightX, texBottomY,
                                0.0f, texBottomY,
                        };
                        this.pageTexCoords.put(pageTexCoordArr);
                        ((Buffer) this.pageTexCoords).position(0);

                        // The pixels are now uploaded, so the snapshot is offered back to the
                        // pool, which keeps it only if it covers the screen.
                        ScreenshotPool.getInstance().recycle(snapshot);
                        this.textDirty = false;
                    }
                }
            }

            // Moves from the icon centre by half the icon width plus one spacing, to where the
            // label quad's left edge belongs.
            gl.glTranslatef(this.contentWidth / 2.0f + this.spacing, 0.0f, 0.0f);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, pageVertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pageTexCoords);

            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glDisable(GL10.GL_BLEND);
            gl.glEnable(GL10.GL_DEPTH_TEST);

            gl.glPopMatrix();
        }
    }

    /**
     * Builds an icon quad centred on the origin with the size of pullRefreshRect; for example, a
     * 60×40 rect gives corners at (±30, ±20). Texture coordinates are scaled by textureScale, so
     * only the used part of the shared texture is sampled.
     */
    protected void updateTextureBuffers() {
        this.contentWidth = this.pageList.pullRefreshRect.width();
        this.contentHeight = this.pageList.pullRefreshRect.height();

        float[] verts = new float[]{
                this.contentWidth / 2.0f, this.contentHeight / 2.0f, 0.0f,
                this.contentWidth / -2.0f, this.contentHeight / 2.0f, 0.0f,
                this.contentWidth / 2.0f, this.contentHeight / -2.0f, 0.0f,
                this.contentWidth / -2.0f, this.contentHeight / -2.0f, 0.0f,
        };
        this.vertices.put(verts);
        ((Buffer) this.vertices).position(0);

        PointF textureSize = this.pageList.textureScale;
        float[] texCoordArr = new float[]{
                textureSize.x, 0.0f,
                0.0f, 0.0f,
                textureSize.x, textureSize.y,
                0.0f, textureSize.y,
        };
        this.texCoords.put(texCoordArr);
        ((Buffer) this.texCoords).position(0);
    }

    @Override
    final FloatBuffer getFrontTexBuffer() {
        return defaultVertices;
    }

    @Override
    final FloatBuffer getBackTexBuffer() {
        return defaultTexCoords;
    }

    /**
     * Frees the label texture and zeroes its name. The label is drawn again only after textDirty
     * is set, as releaseBitmap does.
     */
    @Override
    final void recycle(GL10 gl) {
        super.recycle(gl);
        gl.glDeleteTextures(1, this.textureIds, 0);
        this.textureIds[0] = 0;
    }

    @Override
    final void releaseBitmap() {
        super.releaseBitmap();
        // Forces the label texture to be rebuilt on the next drawPage.
        this.textDirty = true;
    }
}
