// Stand-in for the Helpshift SDK's colour helper under its ProGuard name (h.an), as the FAQ page
// client z calls it.
package com.helpshift.h;

import android.content.Context;

import com.helpshift.web.ColorUtils;

public final class an {
    private an() {
    }

    /** The colour a theme attribute holds. */
    public static int a(Context context, int attr) {
        return ColorUtils.resolveColor(context, attr);
    }
}
