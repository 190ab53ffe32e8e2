// Stand-in for Google Mobile Ads' AdSize; FLUID is the size that takes the width it is given and
// the height its content needs.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize FLUID = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
