/*
 * Builds a SpannableString: section-link spans first, one for each occurrence of each link's
 * anchor, then a span for each web-address match. addSpan drops any range that overlaps an
 * existing link, so section links win over addresses and earlier links over later ones. All spans
 * share one color, from a resource or from the caller.
 */
package flipboard.util;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.Patterns;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedSectionLink;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Makes text whose section links and web addresses can be tapped. Where a section link's
 * referring text (or else its title) appears in the text, tapping it opens the section, with
 * the extras given; a web address opens in the detail view. The links take the given color,
 * which FLTextView can change later (the spans are IntSettable); an FLTextView showing such text
 * passes taps to them through FLTextUtil$3.
 */
public final class FLTextUtil {
    private FLTextUtil() {
    }

    public static SpannableString toLinkedText(CharSequence text, List<FeedSectionLink> links, Bundle extras) {
        return toLinkedTextWithColor(text, links, extras, FlipboardApplication.instance.getResources().getColor(R.color.text_link_darker_blue));
    }

    /**
     * Links are white on the inverted (dark) theme.
     */
    public static SpannableString toLinkedTextForTheme(CharSequence text, List<FeedSectionLink> links, Bundle extras, boolean inverted) {
        Resources resources = FlipboardApplication.instance.getResources();
        return toLinkedTextWithColor(text, links, extras, resources.getColor(inverted ? R.color.white : R.color.text_link_darker_blue));
    }

    public static SpannableString toLinkedTextWithColor(CharSequence text, List<FeedSectionLink> links, Bundle extras, int color) {
        // Null text becomes empty, so the result is never null.
        SpannableString linked = new SpannableString(text == null ? "" : text);
        // Matches are found in the plain string, whose offsets equal the spannable's because the
        // characters are the same.
        String plain = linked.toString();
        if (links != null) {
            for (FeedSectionLink link : links) {
                // referringText is preferred even when empty, and then the link is skipped instead
                // of falling back to title.
                String anchor = link == null ? null : (link.referringText != null ? link.referringText : link.title);
                if (anchor == null || anchor.length() == 0) {
                    continue;
                }
                // The search resumes after each match, so occurrences don't overlap: anchor "aa"
                // in "aaaa" links 0-2 and 2-4.
                for (int start = plain.indexOf(anchor); start >= 0; start = plain.indexOf(anchor, start + anchor.length())) {
                    addSpan(linked, new FLTextUtil$1(color, link, extras), start, start + anchor.length());
                }
            }
        }
        Matcher matcher = Patterns.WEB_URL.matcher(plain);
        while (matcher.find()) {
            String url = matcher.group();
            if (url.startsWith("http://") || url.startsWith("https://")) {
                addSpan(linked, new FLTextUtil$2(color, url), matcher.start(), matcher.end());
            }
        }
        return linked;
    }

    /**
     * A span goes in only where no other link is.
     */
    private static void addSpan(SpannableString text, ClickableSpan span, int start, int end) {
        // Any overlap with an existing ClickableSpan cancels this one, so an address inside a
        // section-link anchor stays part of that link; the exclusive flags keep text inserted at
        // either edge out of the span.
        if (text.getSpans(start, end, ClickableSpan.class).length == 0) {
            text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
