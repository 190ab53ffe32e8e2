/*
 * Derives the text and images shown on section covers and feed items. Titles, attributions,
 * bylines and subtitles are pulled from FeedItem fields through ordered fallbacks, and several of
 * those fallbacks use the publisher name that getPublisherName and extractHost supply.
 * pickCoverItem walks up to twenty candidate positions, flattening groups, and keeps the item that
 * scoreCoverItem ranks highest. blurBitmap shrinks a bitmap to a tenth of its size and blurs it
 * with RenderScript. getGradientDrawable builds color-to-transparent gradients and keeps them in a
 * small shared cache.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.SpannableString;
import android.util.LruCache;
import android.view.Gravity;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.cover.CoverImageKey;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ColorUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.util.StyledTypefaceSpan;

import java.util.ArrayList;
import java.util.List;

public final class CoverHelper {
    /**
     * Holds at most ten gradient drawables, keyed by a hash of the color, the alpha constant and
     * the gravity. A cache hit returns the same Drawable instance to every caller with that key.
     */
    private static final LruCache<Integer, Drawable> drawableCache = new LruCache<Integer, Drawable>(10);

    public static int accentColorRes = R.color.brand_red;
    public static int tagBorderRes = R.drawable.topic_tag_border_selector;
    public static boolean showBylines = true;
    public static String authorType = "author";

    /**
     * Falls back in order: section covers get null, then comes the item's own title, then the
     * primary item's plain text, then the stripped excerpt, then the first URL. Returns null when
     * none of these is non-empty.
     */
    public static String getCoverTitle(FeedItem item) {
        String result = null;
        if (item.isSectionCover()) {
            result = null;
        } else if (!StringUtil.isEmpty(item.title)) {
            result = item.title;
        } else {

            // No title -- try to find from primary item
            FeedItem primaryItem = item.getPrimaryItem();
            if (primaryItem != null) {
                String plainText = primaryItem.getPlainText();
                if (!StringUtil.isEmpty(plainText)) {
                    return plainText;
                }
            }

            if (!StringUtil.isEmpty(item.getStrippedExcerptText())) {
                result = item.getStrippedExcerptText();
            } else if (item.urls != null && !item.urls.isEmpty()) {
                result = item.urls.get(0);
            }
        }

        return result;
    }

    /**
     * Tries the main item's publisher name first, then the cover image's own attribution, then the
     * first image URL whose host extractHost accepts. Only a non-empty result is wrapped in the
     * localized attribution format, so null or an empty string comes back unchanged.
     */
    public static String getCoverPhotoAttribution(FeedItem feedItem) {
        String photoAttribution = null;
        FeedItem primary = feedItem.mainItem;
        if (primary != null) {
            photoAttribution = getPublisherName(primary);
        }
        if (photoAttribution == null) {
            Image image = feedItem.getCoverImage();
            if (image != null) {
                photoAttribution = image.attribution;
                if (photoAttribution == null) {
                    // Stops at the first URL that yields a host. Hosts that extractHost rejects
                    // come back null, and the loop moves on to the next URL.
                    for (String imageUrl : image.getUrls()) {
                        photoAttribution = extractHost(imageUrl);
                        if (photoAttribution != null) {
                            break;
                        }
                    }
                }
            }
        }

        if (!StringUtil.isEmpty(photoAttribution)) {
            photoAttribution = Format.format(FlipboardApplication.instance.getResources().getString(R.string.section_cover_photo_attribution_format), photoAttribution);
        }
        return photoAttribution;
    }

    /**
     * Builds the cover avatar list. It holds the section's contributors of type contributor that
     * have a non-empty name, with the current user's entry moved to the front. The primary item's
     * author is inserted ahead of all of them last. No duplicates are removed, so the primary
     * author can also appear as a contributor.
     */
    public static List<CoverImageKey> getCoverContributors(Section section, FeedItem feedItem) {
        List<CoverImageKey> keys = new ArrayList<CoverImageKey>();
        if (!feedItem.hideContributors && section != null && section.contributors != null) {
            for (Commentary commentary : section.contributors) {
                String name = commentary.authorDisplayName;
                Image authorImage = commentary.authorImage;
                if ("contributor".equals(commentary.type) && !StringUtil.isEmpty(name)) {
                    CoverImageKey key = new CoverImageKey(name, authorImage);
                    // The current user and its uid are dereferenced here, so both must be
                    // non-null. Each match is inserted at index 0, so the last matching entry ends
                    // up first.
                    if (FlipboardManager.sharedInstance.currentUser.uid.equals(commentary.userid)) {
                        keys.add(0, key);
                    } else {
                        keys.add(key);
                    }
                }
            }
        }

        // getPrimaryItem is dereferenced without a check, even when contributors are hidden, so
        // callers must pass an item whose primary item is non-null.
        String name = feedItem.getPrimaryItem().authorDisplayName;
        Image authorImage = feedItem.getPrimaryItem().authorImage;
        if (!StringUtil.isEmpty(name)) {
            keys.add(0, new CoverImageKey(name, authorImage));
        }

        return keys;
    }

    /**
     * Shows at most maxVisible names. For keys A, B, C and maxVisible 3, n is 3, the loop joins
     * "A, B", and the two-part format receives "A, B" and C. With maxVisible 2, the loop gives A,
     * then B is appended, and the one-other format receives "A, B" and 1.
     */
    public static String formatBylines(List<CoverImageKey> keys, int maxVisible) {
		Context appContext = FlipboardApplication.instance;
        String result;
        int n = Math.min(maxVisible, keys.size());
        if (n<=0) {
            result = null;
        } else if (n == 1) {
            result = Format.format(appContext.getString(R.string.toc_magazine_byline), keys.get(0).key);
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < n - 1; i++) {
                sb.append(keys.get(i).key);
                // Separators go only between names, so the last name joined in this loop has no
                // trailing comma.
                if (i+1 < n - 1) {
                    sb.append(", ");
                }
            }
            // All keys fit, so the last shown name goes into the format's separate final slot
            // instead of the joined list.
            if ((keys.size() <= maxVisible)) {
                result = Format.format(appContext.getString(R.string.section_cover_by_xx_and_x_format), sb.toString(), keys.get(n - 1).key);
            } else {
                sb.append(", ").append(keys.get(n - 1).key);
                // Counts the keys beyond maxVisible; the singular format is chosen when exactly
                // one is left out.
                int otherCount = keys.size() - maxVisible;
                result = Format.format(appContext.getString(otherCount==1
                                ?R.string.section_cover_by_x_and_n_other_person_format
                                :R.string.section_cover_by_xx_and_n_others_format),
                        sb.toString(),
                        otherCount);
            }
        }
        return result;
    }

    /**
     * Prefers the referring text of the first section link when that link is an author link of
     * type user. Next comes the host display name, then the trimmed host of the source URL. Any
     * value containing the CDN host string is skipped, and null is returned when every source
     * fails.
     */
    public static String getPublisherName(FeedItem item) {
        String publisherName = null;
        if (item.sectionLinks != null && !item.sectionLinks.isEmpty()) {
            FeedSectionLink sectionLink = item.sectionLinks.get(0);
            if (sectionLink.isAuthor() && sectionLink.linkType != null && sectionLink.linkType.equals("user")) {
                if (sectionLink.referringText != null && !sectionLink.referringText.contains("cdn.flipboard.com")) {
                    return sectionLink.referringText;
                }
            }
        }
        if (item.hostDisplayName != null && !item.hostDisplayName.contains("cdn.flipboard.com")) {
            publisherName = item.hostDisplayName;
        } else {
            publisherName = extractHost(item.sourceURL);
            if (publisherName == null) {
                publisherName = null;
            }
        }
        return publisherName;
    }

    private static String extractHost(String stringUrl) {
        String host = UrlUtil.getHost(stringUrl);
        if (host != null) {
            if (host.startsWith("www.")) {
                host = host.substring(4);
            } else if (host.startsWith("api.")) {
                host = host.substring(4);
            } else if (host.startsWith("m.")) {
                host = host.substring(2);
            } else if (host.startsWith("image.")) {
                host = host.substring(6);
            }
            if (!host.contains("cdn.flipboard.com") && !host.contains("flip.it")) {
                return host;
            }
        }
        return null;
    }

    /**
     * Sets the medium typeface on the first sourceLength characters. When the text is shorter than
     * sourceLength, no span is added, which keeps setSpan within range.
     */
    public static SpannableString createSourceSpan(CharSequence str, int sourceLength) {
        SpannableString spannableString = new SpannableString(str);
        if (str.length() >= sourceLength) {
            FlipboardManager flap = FlipboardManager.sharedInstance;
            spannableString.setSpan(new StyledTypefaceSpan(flap.mediumTypeface), 0, sourceLength, 0);
        }
        return spannableString;
    }


    /**
     * Combines publisher and author, and treats them as one name when they match ignoring case.
     * With both, the publisher-author format is used and its first publisher.length() characters
     * are styled, which lines up with the publisher only if the format begins with it. With the
     * author alone, plain author text is returned; with the publisher alone, the styled publisher;
     * with neither, null.
     */
    public static CharSequence getAttributionText(FeedItem item) {
        CharSequence attribution;
        String publisher = getPublisherName(item);
        String author = item.authorDisplayName;

        boolean hasPublisher = (publisher != null);
        boolean hasAuthor = (author != null);
        if (hasPublisher && hasAuthor && author.equalsIgnoreCase(publisher)) {
            hasAuthor = false;
        }

        if (hasAuthor) {
            if (hasPublisher) {
                String pubAuthString = String.format(FlipboardApplication.instance.getResources().getString(R.string.publisher_author_attribution_format), publisher, author);
                attribution = createSourceSpan(pubAuthString, publisher.length());
            } else {
                attribution = author;
            }
        } else if (hasPublisher) {
            attribution = createSourceSpan(publisher, publisher.length());
        } else {
            attribution = null;
        }
        return attribution;
    }

    /**
     * Joins the author display name and the stripped excerpt with a bullet. The byline is dropped
     * when it and getAuthorName's result contain one another: author Sam with byline Sam Ito
     * yields just the excerpt. Returns null when both parts are null.
     */
    public static String getSubtitle(FeedItem item) {
        String date = item.getStrippedExcerptText();
        String byline = item.authorDisplayName;

        String author = getAuthorName(item);

        if (author != null && byline != null && (author.contains(byline) || byline.contains(author))) {
            byline = null;
        }
        if (byline != null) {
            if (date != null) {
                byline += " \u2022 " + date;
            }
        } else {
            byline = date;
        }
        return byline;
    }

    /**
     * Status items use their author display name. Other items use the author section link's title
     * when present, else the publisher name, which may be null.
     */
    public static String getAuthorName(FeedItem item) {
        String author;
        if (item.isStatus()) {
            author = item.getAuthorDisplayName();
        } else {
            FeedSectionLink authorLink = item.getAuthorSectionLink();
            if (authorLink != null && authorLink.title != null) {
                author = authorLink.title;
            } else {
                author = getPublisherName(item);
            }
        }
        return author;
    }

    /**
     * Scores at most the first twenty positions, and each sub-item of a group takes its own
     * position, so a large group can use up the budget. The highest score wins, and ties keep the
     * earlier item. Because bestScore starts at -2, muted items never win. If every evaluated item
     * is muted, the first candidate is returned as is, even when it is a group. Returns null for a
     * null or empty list.
     */
    public static FeedItem pickCoverItem(final String service, final List<FeedItem> candidateCoverItems) {
        FeedItem bestItem = null;
        if (candidateCoverItems != null && !candidateCoverItems.isEmpty()) {
            final int maxItemsToEvaluate = 20;

            // Choose the candidate with the largest score.
            int bestScore = -2;
            int itemPosition = 0;

            for (FeedItem feedItem : candidateCoverItems) {
                // Checked again here because the inner loop may use up the budget partway through
                // a group.
                if (itemPosition >= maxItemsToEvaluate) break;
                if (feedItem.isGroup()) {
                    for (FeedItem subItem : feedItem.items) {
                        if (itemPosition >= maxItemsToEvaluate) break;
                        int score = CoverHelper.scoreCoverItem(service, subItem, itemPosition);
                        if (score > bestScore) {
                            bestScore = score;
                            bestItem = subItem;
                        }
                        itemPosition += 1;
                    }
                } else {
                    int score = CoverHelper.scoreCoverItem(service, feedItem, itemPosition);
                    if (score > bestScore) {
                        bestScore = score;
                        bestItem = feedItem;
                    }
                    itemPosition += 1;
                }
            }

            if (bestItem == null) {
                bestItem = candidateCoverItems.get(0);
            }
        }
        return bestItem;
    }

    /**
     * Muted items score -2 and other ineligible items -1, so an unmuted item without a usable
     * image still beats a muted one. An eligible item must be allowed on the cover, have an nsfw
     * value of zero or less, and have an image that is croppable and not a graphic.
     */
    private static int scoreCoverItem(String service, FeedItem feedItem, int currentLoopIndex) {
        final int maxItemsToEvaluate = 20;
        int score;
        if (FlipboardManager.sharedInstance.currentUser.isItemMuted(feedItem, service)) {
            score = -2;
        } else if (
                !feedItem.hideOnCover && feedItem.nsfw <= 0 &&
                        feedItem.canShowOnCover() && feedItem.hasImage() &&
                        !feedItem.getImage().isGraphic() && !feedItem.getImage().noCrop()) {
            if (currentLoopIndex == 0) {
                // the first item gets no area weight
                score = 0;
            } else {
                // Caps the image size at the screen's pixel count: on a 1080x1920 screen
                // (2,073,600 pixels), a 1000x800 image scores 800,000. For positions 1 to 19,
                // currentLoopIndex / maxItemsToEvaluate is 0 in integer math, so the weight is 1
                // and the score is the capped area. Any later eligible item with pixels therefore
                // beats the first item's 0.
                int area = Math.min(ViewUtil.getScreenWidth() * ViewUtil.getScreenHeight(), feedItem.getImage().getNumPixels());
                score = area * (1 - currentLoopIndex / maxItemsToEvaluate);
            }
        } else {
            score = -1;
        }
        return score;
    }


    /**
     * Returns a new bitmap a tenth of the input's size, blurred, and leaves the input unchanged.
     * Returns null for zero-sized input, when either scaled side rounds down to 0 (sides under 10
     * pixels), or when scaling throws.
     */
    public static Bitmap blurBitmap(Context context, Bitmap inputBitmap) {
        Bitmap outputBitmap = null;
        if(inputBitmap.getWidth() > 0 && inputBitmap.getHeight() > 0) {
            outputBitmap = scaleBitmap(inputBitmap, inputBitmap.getWidth(), inputBitmap.getHeight());
            if (outputBitmap != null) {
                RenderScript rs = RenderScript.create(context);

                final Allocation input = Allocation.createFromBitmap(rs, outputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                final Allocation output = Allocation.createTyped(rs, input.getType());
                final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

                // 25 is the largest radius ScriptIntrinsicBlur accepts. Because the bitmap was
                // shrunk first, the blur looks wider once the result is shown at full size.
                script.setRadius(25f);
                script.setInput(input);
                script.forEach(output);
                // Writes the blurred pixels back into the scaled bitmap, which is the one
                // returned.
                output.copyTo(outputBitmap);
                // Releases the native RenderScript objects; a RenderScript context is created and
                // destroyed on every call.
                script.destroy();
                output.destroy();
                input.destroy();
                rs.destroy();
            }
        }
        return outputBitmap;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap scaledBitmap = null;
        // Truncates toward zero: 1080x720 becomes 108x72, while a side under 10 pixels becomes 0
        // and no bitmap is made.
        int dstWidth = (int)(width * 0.1f);
        int dstHeight = (int)(height * 0.1f);
        if(dstWidth > 0 && dstHeight > 0) {
            // A RuntimeException from createScaledBitmap is swallowed, and the method returns
            // null.
            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
            } catch (RuntimeException e) {
            }
        }
        return scaledBitmap;
    }

    /**
     * Get a gradient drawable, fading from the color to transparent using applied gravity.
     * @param color original color value.
     * @param gravity compound Gravity.
     * @return Drawable gradient drawable that fades from color to transparent based on the gravity.
     */
    public static Drawable getGradientDrawable(int color, int gravity) {
        // Fixed at 8 and used only as part of the cache key.
        int maxAlpha = 8;
        final int maxColorCnt = 8;
        final int maxAlphaCnt = 2;

        // gradient drawables are cached by color and gravity
        final int key = ColorUtil.hash(color, maxAlpha, gravity);

        Drawable result = drawableCache.get(key);
        if (result == null) {
            // Eight color stops, the larger of the two counts.
            final int maxGradientWidth = Math.max(maxColorCnt, maxAlphaCnt);
            final PaintDrawable gradientDrawable = new PaintDrawable();
            gradientDrawable.setShape(new RectShape());

            final int[] gradientColors = new int[maxGradientWidth];
            final int colorRed = Color.red(color);
            final int colorGreen = Color.green(color);
            final int colorBlue = Color.blue(color);
            final int colorAlpha = Color.alpha(color);
            for (int gradientPos = 0; gradientPos < maxGradientWidth; gradientPos++) {
                // Stop i sits at progress i/7 and takes an alpha of progress cubed times the
                // color's alpha. For alpha 255, stops 0, 3 and 7 get 0, 20 and 255, so most of the
                // gradient stays nearly transparent and the color builds up near the end.
                float progress = gradientPos * 1.0f / (maxGradientWidth - 1);
                float highAlphaWeight = 3.0f;
                double m = Math.pow(progress, highAlphaWeight);
                int calculatedAlpha = (int) (StringUtil.clamp(0.0f, 1.0f, (float) m) * colorAlpha);
                int alpha = calculatedAlpha;
                gradientColors[gradientPos] = Color.argb(alpha, colorRed, colorGreen, colorBlue);
            }
            float x0 = 0;
            float y0 = 0;
            float x1 = 0;
            float y1 = 0;
            // The transparent first stop sits at the start point and the opaque last stop at the
            // end point. LEFT puts the start at the right edge and the end at x 0, so the color is
            // solid at the left edge and fades to the right; RIGHT does the reverse. Other
            // horizontal gravities leave both x values at 0, which gives no horizontal change.
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    x0 = 1;
                    break;
                case Gravity.RIGHT:
                    x1 = 1;
                    break;
            }
            // Same scheme vertically: TOP is solid at the top edge, and BOTTOM is solid at the
            // bottom edge.
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    y0 = 1;
                    break;
                case Gravity.BOTTOM:
                    y1 = 1;
                    break;
            }

            final float startX = x0;
            final float startY = y0;
            final float endX = x1;
            final float endY = y1;
            // The shader is rebuilt for each size the drawable is given, scaling the unit start
            // and end points to the actual width and height.
            gradientDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    return new LinearGradient(width * startX, height * startY, width * endX, height * endY,
                            gradientColors, null, Shader.TileMode.CLAMP);
                }
            });
            drawableCache.put(key, gradientDrawable);
            result = gradientDrawable;
        }
        return result;
    }
}
