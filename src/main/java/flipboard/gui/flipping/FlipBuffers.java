/*
 * A static holder that cannot be instantiated; both buffers are created once, in the static
 * initializer, when the class first loads, and all users share them.
 */
package flipboard.gui.flipping;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Texture coordinates shared by every page drawn in scaled mode, where the page samples the shared
 * screen texture instead of its own. Direct buffers in native order, four (u,v) pairs each.
 */
final class FlipBuffers {
    static final FloatBuffer scaledFrontTexBuffer;
    static final FloatBuffer scaledBackTexBuffer;

    static {
        // 8 floats of 4 bytes each. Native byte order is set before asFloatBuffer, so OpenGL reads
        // the floats as they were written.
        ByteBuffer front = ByteBuffer.allocateDirect(8 * 4);
        front.order(ByteOrder.nativeOrder());
        scaledFrontTexBuffer = front.asFloatBuffer();

        ByteBuffer back = ByteBuffer.allocateDirect(8 * 4);
        back.order(ByteOrder.nativeOrder());
        scaledBackTexBuffer = back.asFloatBuffer();
    }

    private FlipBuffers() {
    }
}
