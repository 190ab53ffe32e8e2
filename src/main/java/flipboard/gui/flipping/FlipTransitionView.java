/*
 * A SinglePage for flip transitions that holds a reverse flag and two neighbouring pages, which
 * its accessors return crosswise: getPreviousPage gives nextPage and getNextPage gives
 * previousPage. updateTextureBuffers restarts timing for an 800 ms flip. Both texture-buffer
 * getters return static 8-float direct buffers shared by every instance.
 */
package flipboard.gui.flipping;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FlipTransitionView extends SinglePage {
    protected static final FloatBuffer defaultVertices;
    protected static final FloatBuffer defaultTexCoords;

    final FlippingContainer controller;
    public Boolean reverse;

    public SinglePage previousPage;
    public SinglePage nextPage;

    static {
        // The size is 4 vertices × 2 floats × 4 bytes = 32 bytes; a direct buffer in native byte
        // order is the form OpenGL ES pointer calls accept.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        defaultVertices = byteBuffer.asFloatBuffer();

        ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer2.order(ByteOrder.nativeOrder());
        defaultTexCoords = byteBuffer2.asFloatBuffer();
    }

    public FlipTransitionView(FlipView pager, FlipRenderer renderer, FlippingContainer controller) {
        super(pager, renderer);
        this.controller = controller;
    }

    @Override
    public final SinglePage getPreviousPage() {
        return this.nextPage;
    }

    @Override
    public final SinglePage getNextPage() {
        return this.previousPage;
    }

    /**
     * Each call sets the duration to 800 ms and takes the current wall-clock time as the start, so
     * any flip already running is timed from now.
     */
    public final void updateTextureBuffers() {
        this.flipDuration = 800.0f;
        this.flipStartTime = System.currentTimeMillis();
    }

    @Override
    final FloatBuffer getFrontTexBuffer() {
        return defaultVertices;
    }

    @Override
    final FloatBuffer getBackTexBuffer() {
        return defaultTexCoords;
    }
}
