/*
 * Color helpers: dimming alpha, parsing hex strings, tinting drawables and combining values into a
 * hash key. The filter helpers build filters that paint every pixel one solid color while scaling
 * its alpha. getNavGrayFilter goes through getColorFilter, so both share one filter cache.
 */
package flipboard.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.toolbox.StringUtil;

public final class ColorUtil {
    public static int dimAlpha(int input) {
        float dimFactor = 0.67f;
        // Scales alpha to 67% with rounding, so 255 becomes 171.
        int alpha = (int) (Color.alpha(input) * dimFactor + 0.5f);
        alpha = StringUtil.min(alpha, 255);
        return Color.argb(alpha, Color.red(input), Color.green(input), Color.blue(input));
    }

    public static ColorFilter getNavGrayFilter() {
        final Resources res = FlipboardApplication.instance.getResources();
        int navGray = res.getColor(R.color.nav_gray);
        return getColorFilter(navGray);
    }

    /**
     * Holds up to 30 filters keyed by color; the least recently used entry is evicted first.
     */
    private static final LruCache<Integer, ColorFilter> filterCache = new LruCache<Integer, ColorFilter>(30);
    public static ColorFilter getColorFilter(int color) {
        ColorFilter filter = filterCache.get(color);
        if (filter == null) {
            float a = Color.alpha(color);
            float r = Color.red(color);
            float g = Color.green(color);
            float b = Color.blue(color);
            // Output red, green and blue are constants from the color, ignoring the source pixel.
            // Output alpha is the source alpha times the color's alpha over 255, so a color alpha
            // of 128 roughly halves every pixel's alpha.
            float [] colorTransform = {
                    0, 0, 0, 0, r,
                    0, 0, 0, 0, g,
                    0, 0, 0, 0, b,
                    0, 0, 0, a / 255, 0
            };
            filter = new ColorMatrixColorFilter(colorTransform);
            filterCache.put(color, filter);
        }
        return filter;
    }

    public static int parseHexColor(String hexColor) {
        int color;
        try {
            // The hex text is expected without the leading '#'. Any string Color.parseColor
            // rejects, such as "zz0000", falls back to opaque black.
            color = Color.parseColor("#" + hexColor);
        } catch (IllegalArgumentException ex) {
            Log.mainLog.error("Bad color: " + hexColor);
            Log.mainLog.warn("%-e", ex);
            color = Color.BLACK;
        }

        return color;
    }

    public static Drawable tintDrawable(Drawable src, int color) {
        // Wraps only when src is not already a wrapper, so wrappers don't nest. Callers must use
        // the returned drawable, which may differ from src.
        if (!(src instanceof android.support.v4.graphics.drawable.DrawableWrapper)) {
            src = android.support.v4.graphics.drawable.DrawableCompat.wrap(src);
        }
        android.support.v4.graphics.drawable.DrawableCompat.setTint(src, color);
        return src;
    }

    /**
     * One key for a color drawn with an alpha and a gravity, e.g. to cache the drawable made from
     * them.
     */
    public static int hash(int color, int alpha, int gravity) {
        // The int arithmetic wraps on overflow, and different triples can give the same key.
        return (color * 31 + alpha) * 31 + gravity;
    }
}
