// Stand-in for the RenderScript support library's Type: the size of a two-dimensional allocation.
package android.support.v8.renderscript;

/**
 * Has no getX or getY, unlike the library's Type.
 */
public class Type {
    final int x;
    final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
