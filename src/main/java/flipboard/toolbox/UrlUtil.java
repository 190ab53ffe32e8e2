/*
 * Stateless static helpers over URL strings and files: query encoding and decoding, zlib
 * compression of byte payloads, extraction of host, domain, display form and suffix, and
 * content-type guessing. getDomain builds on getHost, getMimeType feeds a file's own suffix into
 * guessContentType, and urlDecode delegates to decode. Nothing is shared between calls.
 */
package flipboard.toolbox;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.zip.Deflater;

/**
 * Helpers for URLs: encoding, parts of an address and content types.
 */
public final class UrlUtil {
    private UrlUtil() {
    }

    /**
     * The text encoded for a query value (UTF-8, spaces as '+').
     */
    public static String encode(String s) {
        // A null input gives the empty string rather than null, so the result can be appended to a
        // query directly; e.g. "a b&c" becomes "a+b%26c".
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        // Plus signs become spaces. A malformed escape, such as the trailing % in "100%", makes
        // URLDecoder throw IllegalArgumentException; the input is then returned unchanged instead
        // of failing.
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    public static String urlDecode(String s) {
        return decode(s);
    }

    public static String htmlEncode(String s) {
        return TextUtils.htmlEncode(s);
    }

    /**
     * The bytes compressed with zlib deflate, as form posts to the server are sent.
     */
    public static byte[] deflate(byte[] data) {
        // Uses the default compression level and zlib wrapper; finish() marks the input complete
        // so the loop below drains everything.
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(data.length / 2, 64));
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            // Each deflate call fills up to 4096 bytes and returns how many it wrote; the loop
            // ends once finished() reports all output produced.
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    /**
     * The host without a leading "www.", e.g. "example.com" for "http://www.example.com/a".
     */
    public static String getDomain(String url) {
        String host = getHost(url);
        if (host != null && host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host;
    }

    /**
     * The address as shown to people: no scheme, no "www.", no trailing slash.
     */
    public static String getDisplayUrl(String url) {
        if (url == null) {
            return null;
        }
        String display = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.\\-]*://", "");
        if (display.startsWith("www.")) {
            display = display.substring(4);
        }
        if (display.endsWith("/")) {
            display = display.substring(0, display.length() - 1);
        }
        return display;
    }

    /**
     * The file name suffix of the URL's path, without the dot, or null.
     */
    public static String getSuffix(String url) {
        if (url == null) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, as in "/a.b/c", and a final dot has
        // nothing after it; both give null. getPath leaves out the query, so "/img/photo.JPG?x=1"
        // gives "jpg".
        if (dot <= slash || dot == path.length() - 1) {
            return null;
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The content type of a downloaded file: from its first bytes, else from the suffix.
     */
    public static String guessContentType(File file, String suffix) {
        String type = null;
        if (file != null && file.exists()) {
            try {
                // guessContentTypeFromStream needs mark and reset to peek at the first bytes,
                // which FileInputStream lacks; the buffered wrapper supplies them.
                InputStream in = new java.io.BufferedInputStream(new FileInputStream(file));
                try {
                    type = URLConnection.guessContentTypeFromStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                type = null;
            }
        }
        if (type == null && suffix != null) {
            // The platform's extension table is tried first, then the JDK's file-name map through
            // a made-up name carrying the suffix.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase(Locale.US));
            if (type == null) {
                type = URLConnection.guessContentTypeFromName("file." + suffix);
            }
        }
        return type;
    }

    public static String getMimeType(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The text after the last dot of the name is the suffix; with no dot only the file's bytes
        // are inspected.
        return guessContentType(file, dot >= 0 ? name.substring(dot + 1) : null);
    }
}
