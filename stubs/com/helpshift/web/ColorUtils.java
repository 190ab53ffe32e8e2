// Stand-in for the Helpshift SDK's colour helper: resolveColor gives the colour a theme attribute
// holds in the context's theme.
package com.helpshift.web;

import android.content.Context;
import android.content.res.TypedArray;

public final class ColorUtils {
    private ColorUtils() {
    }

    public static int resolveColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0xFFFFFF00);
        } finally {
            array.recycle();
        }
    }
}
