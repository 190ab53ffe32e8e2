/*
 * Wraps the JDK's in-memory cookie store and mirrors it to a tab-separated file. The constructor
 * loads the file, and every add, successful remove and removeAll rewrites the whole file. Because
 * an HttpCookie's max-age does not count down by itself, the time each cookie was added is kept,
 * and on save the max-age is cut by the seconds since then. On load it is cut again by the seconds
 * since the file was last written. Every public method synchronizes on the store, so the file and
 * the memory change together.
 */
package flipboard.io;

import flipboard.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cookie store that outlives the process: it holds the cookies in memory and writes them, one
 * per line, to the file "cookies" in the given directory after every change. Session cookies are
 * kept as long as the file is.
 */
public final class PersistentCookieStore implements CookieStore {
    /**
     * The store that matches cookies to URIs and drops expired ones on lookup; this class adds
     * only the file around it.
     */
    private final CookieStore cookies = new CookieManager().getCookieStore();
    /**
     * Millisecond time each cookie was added or loaded, used by remaining() to work out how much
     * of its max-age is left.
     */
    private final Map<HttpCookie, Long> created = new HashMap<>();
    private final File file;

    public PersistentCookieStore(File dir) {
        this.file = new File(dir, "cookies");
        load();
    }

    private synchronized void load() {
        if (!file.exists()) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            // Seconds since the last save. A cookie saved with max-age 3600 in a file written 600
            // s ago loads with 3000.
            long elapsed = (now - file.lastModified()) / 1000;
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The -1 limit keeps trailing empty fields, so every line has all seven
                    // fields: uri, name, value, domain, path, max-age, secure.
                    String[] f = line.split("\t", -1);
                    if (f.length < 7) {
                        continue;
                    }
                    HttpCookie cookie = new HttpCookie(f[1], f[2]);
                    cookie.setDomain(f[3].isEmpty() ? null : f[3]);
                    cookie.setPath(f[4].isEmpty() ? null : f[4]);
                    long maxAge = Long.parseLong(f[5]);
                    // Zero and negative values such as -1 for a session cookie are kept as they
                    // are; a positive age that has run out becomes 0.
                    cookie.setMaxAge(maxAge > 0 ? Math.max(0, maxAge - elapsed) : maxAge);
                    cookie.setSecure(Boolean.parseBoolean(f[6]));
                    // The loaded max-age already accounts for the time before now, so the count
                    // starts again from this moment.
                    created.put(cookie, now);
                    // An empty URI field stands for a cookie stored without a URI.
                    cookies.add(f[0].isEmpty() ? null : URI.create(f[0]), cookie);
                }
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            // A malformed line, such as a non-numeric max-age or a bad URI, stops the load at that
            // line; the cookies read before it stay.
            Log.mainLog.warn("could not read cookies: %s", e);
        }
    }

    /**
     * The file is rewritten in full on each change, holding every cookie of every URI the store
     * knows.
     */
    private synchronized void save() {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                for (URI uri : cookies.getURIs()) {
                    for (HttpCookie cookie : cookies.get(uri)) {
                        write(writer, uri, remaining(cookie));
                    }
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.mainLog.warn("could not write cookies: %s", e);
        }
    }

    /**
     * Returns a copy with the remaining max-age, so the cookie held in memory keeps its own
     * values. For example, max-age 3600 added 100 s ago is written as 3500. Cookies with no
     * positive max-age or no recorded time are written unchanged.
     */
    private HttpCookie remaining(HttpCookie cookie) {
        Long since = created.get(cookie);
        if (cookie.getMaxAge() <= 0 || since == null) {
            return cookie;
        }
        HttpCookie copy = new HttpCookie(cookie.getName(), cookie.getValue());
        copy.setDomain(cookie.getDomain());
        copy.setPath(cookie.getPath());
        copy.setSecure(cookie.getSecure());
        copy.setMaxAge(Math.max(0, cookie.getMaxAge() - (System.currentTimeMillis() - since) / 1000));
        return copy;
    }

    private static void write(Writer writer, URI uri, HttpCookie cookie) throws IOException {
        // Cookies that have run out are skipped here, so they disappear from the file at the next
        // save.
        if (cookie.hasExpired()) {
            return;
        }
        writer.write(uri + "\t" + cookie.getName() + "\t" + cookie.getValue() + "\t"
                + (cookie.getDomain() == null ? "" : cookie.getDomain()) + "\t"
                + (cookie.getPath() == null ? "" : cookie.getPath()) + "\t"
                + cookie.getMaxAge() + "\t" + cookie.getSecure() + "\n");
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // Recorded before the add, so a cookie re-added under the same identity starts its count
        // afresh.
        created.put(cookie, System.currentTimeMillis());
        cookies.add(uri, cookie);
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return cookies.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return cookies.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return cookies.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = cookies.remove(uri, cookie);
        if (removed) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        // The file is rewritten even when the store was already empty, leaving it empty either
        // way.
        boolean removed = cookies.removeAll();
        save();
        return removed;
    }
}
