// Stand-in for Google Mobile Ads' AdSize (ProGuard name ads.d); a is the fluid size that takes the
// width it is given and the height its content needs.
package com.google.android.gms.ads;

public final class d {
    public static final d a = new d(-1, -2);

    private final int width;
    private final int height;

    private d(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
