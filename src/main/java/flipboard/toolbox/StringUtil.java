/*
 * Static helpers, several of them aliases of one implementation: empty checks, equality that
 * allows null, SHA-1 hex hashing, clamping, power-of-two rounding, and formatting of titles,
 * names, headers, JSON, email checks and byte sizes.
 */
package flipboard.toolbox;

import android.text.Html;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * Small helpers for text, equality and numbers.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Equality that allows nulls: two nulls are equal.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areEqual(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean safeEquals(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean notEqual(Object a, Object b) {
        return !isEqual(a, b);
    }

    /**
     * The SHA-1 of the UTF-8 text as 40 lower-case hex digits; used for file names and ids.
     */
    public static String hash(String s) {
        try {
            // Every Java platform must provide SHA-1 and UTF-8, so the checked exceptions are
            // rethrown unchecked.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; the & 0xf masks undo sign
                // extension, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The middle one of three values: clamp(value, min, max) for min <= max, whatever order the
     * three come in.
     */
    public static float clamp(float a, float b, float c) {
        // Traced: clamp(5, 0, 3) takes min(5,0)=0, max(5,0)=5, min(5,3)=3, max(0,3)=3; clamp(-2,
        // 0, 3) takes -2, 0, min(0,3)=0, max(-2,0)=0.
        return Math.max(Math.min(a, b), Math.min(Math.max(a, b), c));
    }

    public static int clamp(int a, int b, int c) {
        return Math.max(Math.min(a, b), Math.min(Math.max(a, b), c));
    }

    /**
     * The value kept within 0 and max.
     */
    public static int clamp(int value, int max) {
        // Example: clamp(7, 5) gives 5 and clamp(-1, 5) gives 0.
        return clamp(value, 0, max);
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    /**
     * The smallest power of two not below the value (1 for 0 or less).
     */
    public static int roundUpToPowerOfTwo(int value) {
        if (value <= 1) {
            return 1;
        }
        // Doubles the top bit of value - 1: 5 gives highestOneBit(4)=4, then 8; 8 gives
        // highestOneBit(7)=4, then 8, so exact powers stay.
        return Integer.highestOneBit(value - 1) << 1;
    }

    public static int nextPowerOfTwo(int value) {
        return roundUpToPowerOfTwo(value);
    }

    public static int roundUpPow2(int value) {
        return roundUpToPowerOfTwo(value);
    }

    /**
     * Cuts the text to at most max characters, the last of them an ellipsis.
     */
    public static String truncate(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        // Keeps max - 1 characters plus the ellipsis: "abcdefg" with max 5 gives "abcd" and the
        // ellipsis, five characters.
        return s.substring(0, Math.max(max - 1, 0)) + "\u2026";
    }

    /**
     * Unlike toPlainString, trim and stringValue turn null into null.
     */
    public static String trim(CharSequence s) {
        return s == null ? null : s.toString().trim();
    }

    public static String stringValue(Object o) {
        return o == null ? null : o.toString();
    }

    /**
     * The text without markup or styling.
     */
    public static String toPlainString(CharSequence s) {
        // Null becomes an empty string, and the HTML parser runs only when a '<' is present, so
        // text without tags, entities included, comes back unchanged.
        if (s == null) {
            return "";
        }
        String text = s.toString();
        return text.indexOf('<') >= 0 ? Html.fromHtml(text).toString() : text;
    }

    /**
     * The text with its first letter in upper case, e.g. for a menu title.
     */
    public static String formatTitle(String s) {
        if (isEmpty(s)) {
            return s;
        }
        // Only the first character changes, in the device locale; the rest keeps its case, so
        // "nEWS" gives "NEWS".
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    /**
     * A name shown for an id: words split at '_' and '-', each capitalised ("google_reader" gives
     * "Google Reader").
     */
    public static String formatName(String id) {
        if (id == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(id.length());
        // A run of '_' and '-' counts as one break; the empty first word after a leading separator
        // is skipped, so "_top--stories" gives "Top Stories" and "" gives "".
        for (String word : id.split("[_\\-]+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(formatTitle(word));
        }
        return sb.toString();
    }

    public static String toDisplayName(String id) {
        return formatName(id);
    }

    /**
     * A section header label, in upper case.
     */
    public static String formatHeader(String s) {
        return s == null ? null : s.toUpperCase(Locale.getDefault());
    }

    /**
     * JSON text indented for reading; text that is not JSON comes back unchanged.
     */
    public static String formatJson(String json) {
        try {
            // Builds a new Gson on each call, pretty-printing and keeping nulls; any runtime parse
            // failure returns the input.
            return new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(new JsonParser().parse(json));
        } catch (RuntimeException e) {
            return json;
        }
    }

    public static boolean isInvalidEmail(CharSequence email) {
        // Null or empty is invalid before the platform's address pattern is tried.
        return isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A size in bytes for people: "512 B", "1.5 KB", "12.0 MB".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Divides by 1024 until the value is under 1024 or the unit is TB; unit starts at -1 and
        // the loop runs at least once. Example: 1536 gives 1.5 and unit 0, "1.5 KB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static String formatFileSize(long bytes) {
        return formatBytes(bytes);
    }
}
