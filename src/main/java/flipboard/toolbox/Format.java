/*
 * Wraps String.format so that a Throwable argument of %E or %e becomes text before formatting.
 * format counts conversions to pair each with its argument, swaps matching Throwables for their
 * toString or stack trace and rewrites that conversion as %s. safeFormat then runs String.format
 * and joins the parts as plain text if the pattern is invalid.
 */
package flipboard.toolbox;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * String.format in the US locale, plus a conversion for exceptions: %E (or %e) given a Throwable
 * writes its class and message, and %-E (or %-e) its whole stack trace.
 */
public final class Format {
    private Format() {
    }

    public static String format(String format, Object... args) {
        if (format == null) {
            return null;
        }
        // Text with a '%' is still formatted, so %% and %n expand; "100%" fails to format and
        // comes back unchanged.
        if (args == null || args.length == 0) {
            return format.indexOf('%') < 0 ? format : safeFormat(format, new Object[0]);
        }
        StringBuilder pattern = new StringBuilder(format.length());
        Object[] values = args;
        int argIndex = 0;
        int len = format.length();
        int i = 0;
        while (i < len) {
            char c = format.charAt(i);
            if (c != '%') {
                pattern.append(c);
                i++;
                continue;
            }
            int start = i++;
            // Skips flag, width, precision and index characters to reach the conversion letter; in
            // "%-E" that letter is E.
            while (i < len && "-#+ 0,(.123456789$".indexOf(format.charAt(i)) >= 0) {
                i++;
            }
            // A '%' at the very end is copied as it is and ends the scan.
            if (i >= len) {
                pattern.append(format, start, len);
                break;
            }
            char conversion = format.charAt(i++);
            // %% and %n take no argument, so argIndex is not advanced for them.
            if (conversion == '%' || conversion == 'n') {
                pattern.append(format, start, i);
                continue;
            }
            if ((conversion == 'E' || conversion == 'e') && argIndex < values.length && values[argIndex] instanceof Throwable) {
                // The caller's array is cloned once, before the first replacement, so its elements
                // are left as they were.
                if (values == args) {
                    values = args.clone();
                }
                Throwable t = (Throwable) values[argIndex];
                // Only a '-' right after the '%' selects the stack trace: format("%-E", e) turns e
                // into its printed trace, and "%E" gives e.toString(), class name and message.
                values[argIndex] = format.charAt(start + 1) == '-' ? stackTrace(t) : t.toString();
                pattern.append("%s");
            } else {
                // Any other conversion is copied unchanged and keeps its argument, so %E on a
                // number is still scientific notation.
                pattern.append(format, start, i);
            }
            argIndex++;
        }
        return safeFormat(pattern.toString(), values);
    }

    private static String safeFormat(String format, Object[] args) {
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            // a bad pattern must not take the caller down with it, so its parts are shown as they are
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    private static String stackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Joins the elements' texts with the separator; null elements are skipped.
     */
    public static String join(String separator, Collection<?> items, Stringifier stringifier) {
        // A separator goes in only once something has been written, so skipped nulls leave no
        // doubled separators; null or empty items give "".
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (item == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(stringifier != null ? stringifier.stringify(item) : String.valueOf(item));
            }
        }
        return sb.toString();
    }

    public static String join(String separator, Collection<?> items) {
        return join(separator, items, null);
    }

    public static String joinStrings(String separator, Collection<String> items) {
        return join(separator, items, null);
    }
}
