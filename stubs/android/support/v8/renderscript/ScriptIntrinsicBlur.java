// Stand-in for the RenderScript support library's ScriptIntrinsicBlur: a Gaussian blur of the
// input allocation into the output, done on the CPU as three box blurs per axis, with the sigma
// the intrinsic derives from the radius (0.4 * radius + 0.6) and edges clamped.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is ignored here; the library's create throws when it is neither U8_4 nor U8.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0f || radius > 25f) {
            // Throws IllegalArgumentException here, where the library throws its own
            // RSIllegalArgumentException.
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Runs to the end on the calling thread here; the library queues the kernel on the
     * RenderScript context and returns at once.
     */
    public void forEach(Allocation output) {
        int w = input.type.x;
        int h = input.type.y;
        int[] a = input.pixels.clone();
        int[] b = new int[a.length];
        for (int box : boxSizes(0.4f * radius + 0.6f)) {
            int r = box / 2;
            boxBlur(a, b, w, h, 1, w, r);
            boxBlur(b, a, h, w, w, 1, r);
        }
        System.arraycopy(a, 0, output.pixels, 0, a.length);
    }

    /** Widths of three box blurs whose sum approximates a Gaussian of the given sigma. */
    private static int[] boxSizes(float sigma) {
        int wl = (int) Math.floor(Math.sqrt(12 * sigma * sigma / 3 + 1));
        if (wl % 2 == 0) {
            wl--;
        }
        int wu = wl + 2;
        int m = Math.round((12 * sigma * sigma - 3 * wl * wl - 12 * wl - 9) / (-4f * wl - 4));
        int[] sizes = new int[3];
        for (int i = 0; i < 3; i++) {
            sizes[i] = i < m ? wl : wu;
        }
        return sizes;
    }

    /**
     * Averages each of the four channels over 2r+1 pixels along one axis: lines of len pixels,
     * step apart, count lines starting lineStep apart.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int count, int step, int lineStep, int r) {
        int span = 2 * r + 1;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, len) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            int half = span / 2;
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = ((sa + half) / span << 24) | ((sr + half) / span << 16)
                        | ((sg + half) / span << 8) | ((sb + half) / span);
                int in = src[base + clamp(i + r + 1, len) * step];
                int out = src[base + clamp(i - r, len) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    // Nothing native is held here, so there is nothing to release.
    public void destroy() {
    }
}
