// Stand-in for the RenderScript support library's Element: only U8_4, four unsigned bytes per
// pixel, which is what ARGB_8888 bitmaps hold.
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    /**
     * Ignores rs and carries no data.
     */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
