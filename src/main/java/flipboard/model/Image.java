/*
 * Chooses which of an image's up to four URLs to load, either by view size or by default. It also
 * reports what the server said about the original picture: its size, aspect ratio, crop hints,
 * focus point and colors. getUrls builds the ordered list of present URLs that the smallest,
 * largest and fallback choices all read from.
 */
package flipboard.model;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import flipboard.json.JsonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture in up to four sizes, with what the server knows of the original: its size, its
 * hints ("graphic", "nocrop"), its point of interest and its dominant colors.
 */
public class Image extends JsonModel {
    /**
     * The widths the sizes are made for; a URL is taken for any view up to its width.
     */
    static final int SMALL_WIDTH = 240;
    static final int MEDIUM_WIDTH = 500;
    static final int LARGE_WIDTH = 1000;

    public String smallURL;
    public String mediumURL;
    public String largeURL;
    public String xlargeURL;
    public String videoURL;
    public int original_width;
    public int original_height;
    public String original_hints;
    /**
     * The point of interest as fractions of width and height; minus one when unknown.
     */
    public float focus_x = -1;
    public float focus_y = -1;
    public int[] dominantColors;
    public String attribution;
    /**
     * A picture already loaded by an ad network, shown in place of the URLs.
     */
    public transient Drawable drawable;

    /**
     * The URL to show when no view size is known.
     */
    public String getImage() {
        // A medium URL is preferred; without one, the largest present URL is used, or null when
        // there is none.
        return mediumURL != null ? mediumURL : getLargestAvailableUrl();
    }

    public String getSmallestUrl() {
        List<String> urls = getUrls();
        return urls.isEmpty() ? null : urls.get(0);
    }

    public String getLargestAvailableUrl() {
        List<String> urls = getUrls();
        // Example: with only small and large set, the list is [small, large], so this gives large
        // and getSmallestUrl gives small; with none set, both give null.
        return urls.isEmpty() ? null : urls.get(urls.size() - 1);
    }

    /**
     * The smallest size made for a view of the given size, or the largest there is.
     */
    public String getBestFitUrl(int width, int height) {
        // The larger side decides, so a 300 by 200 view asks for 300 pixels. That is above the
        // small width, so it gets the medium URL if there is one, else the large one, else the
        // largest present.
        int size = Math.max(width, height);
        if (size <= SMALL_WIDTH && smallURL != null) {
            return smallURL;
        } else if (size <= MEDIUM_WIDTH && mediumURL != null) {
            return mediumURL;
        } else if (size <= LARGE_WIDTH && largeURL != null) {
            return largeURL;
        }
        return getLargestAvailableUrl();
    }

    /**
     * The URLs there are, smallest first.
     */
    public List<String> getUrls() {
        List<String> urls = new ArrayList<>(4);
        for (String url : new String[]{smallURL, mediumURL, largeURL, xlargeURL}) {
            // Null and empty strings are skipped, so gaps in the sizes leave no holes in the list.
            if (url != null && url.length() > 0) {
                urls.add(url);
            }
        }
        return urls;
    }

    public boolean hasValidUrl() {
        return getLargestAvailableUrl() != null;
    }

    public PointF getFocus() {
        // Either coordinate below zero means no focus, which is what the minus one defaults give.
        return focus_x < 0 || focus_y < 0 ? null : new PointF(focus_x, focus_y);
    }

    public int[] getDominantColors() {
        return dominantColors;
    }

    /**
     * Zero when the original size is unknown.
     */
    public int getNumPixels() {
        return original_width * original_height;
    }

    /**
     * Width over height; zero when the original size is unknown.
     */
    public float aspectRatio() {
        // Example: an original of 1200 by 800 gives 1.5.
        return original_height > 0 ? (float) original_width / original_height : 0;
    }

    /**
     * A drawing or a picture with text, which looks wrong cropped or stretched.
     */
    public boolean isGraphic() {
        // This is a plain substring test, so hints such as "graphic,nocrop" make both isGraphic
        // and noCrop true.
        return original_hints != null && original_hints.contains("graphic");
    }

    public boolean noCrop() {
        return original_hints != null && original_hints.contains("nocrop");
    }

    public boolean canShowFullBleed() {
        return !isGraphic() && !noCrop();
    }

    public String getDebugString() {
        return "I: " + original_width + "x" + original_height + (original_hints != null ? "\n" + original_hints : "");
    }
}
