/*
 * Stores each section's items and sidebar groups as JSON files, found through
 * SectionStorage.fileFor by remote id and kind. The static item methods and the instance sidebar
 * methods all go through one synchronized read and one synchronized write on the singleton, so
 * file access is serialized. A write goes to a ".new" file that is then renamed over the old one.
 * A file that fails to load is deleted. Callers get an empty list instead of null, so a missing or
 * dropped file looks like a section with nothing stored.
 */
package flipboard.io;

import flipboard.json.JsonMapper;
import flipboard.json.TypeReference;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the items and the sidebar of each section as JSON files in SectionStorage, so that a
 * section shows its last items before it is fetched again.
 */
public final class ItemCache {
    public static final Log log = Log.getLog("itemcache");
    private static ItemCache instance;

    private ItemCache() {
    }

    /**
     * Created on first use; the lock keeps two threads from making two instances, whose reads and
     * writes would then not be serialized against each other.
     */
    public static synchronized ItemCache getInstance() {
        if (instance == null) {
            instance = new ItemCache();
        }
        return instance;
    }

    /** Marks a step of cache work in the log. */
    public static void trace(String step) {
        if (log.enabled) {
            log.info("%s", step);
        }
    }

    /** The stored items of the section; an empty list when there are none. */
    public static List<FeedItem> readItems(Section section) {
        List<FeedItem> items = null;
        // With no remote id there is no file name, so nothing is read and the caller gets an empty
        // list.
        if (section.tocSection.remoteid != null) {
            items = getInstance().read(SectionStorage.fileFor(section.tocSection.remoteid, "items"),
                    new TypeReference<List<FeedItem>>() {});
        }
        return items != null ? items : new ArrayList<FeedItem>();
    }

    public static void saveItems(Section section) {
        List<FeedItem> items = section.items;
        // The copy, not the section's live list, is serialized, so the list is written as it stood
        // at this call.
        if (section.tocSection.remoteid != null && items != null) {
            getInstance().write(SectionStorage.fileFor(section.tocSection.remoteid, "items"), new ArrayList<>(items));
        }
    }

    public static void clearItems(Section section) {
        if (section.tocSection.remoteid != null) {
            SectionStorage.fileFor(section.tocSection.remoteid, "items").delete();
        }
    }

    public final void saveSidebar(String remoteid, List<SidebarGroup> groups) {
        if (groups != null) {
            write(SectionStorage.fileFor(remoteid, "sidebar"), new ArrayList<>(groups));
        }
    }

    /** The stored sidebar of the section; an empty list when there is none. */
    public final List<SidebarGroup> readSidebar(String remoteid) {
        List<SidebarGroup> groups = read(SectionStorage.fileFor(remoteid, "sidebar"), new TypeReference<List<SidebarGroup>>() {});
        return groups != null ? groups : new ArrayList<SidebarGroup>();
    }

    /**
     * Returns null when the file is missing or can't be loaded; every caller turns that null into
     * an empty list.
     */
    private synchronized <T> T read(File file, TypeReference<T> type) {
        if (!file.exists()) {
            return null;
        }
        try {
            // JsonMapper closes the stream after reading and also returns null itself for text it
            // can't parse as the type.
            return JsonMapper.fromJson(new FileInputStream(file), type.getType());
        } catch (IOException | RuntimeException e) {
            // An unreadable file is dropped; the section is fetched again.
            log.warn("dropping unreadable %s: %s", file, e);
            file.delete();
            return null;
        }
    }

    private synchronized void write(File file, Object value) {
        // The JSON goes to a separate file first, so the old file stays whole until the new one
        // has been written and closed.
        File temp = new File(file.getPath() + ".new");
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                out.write(JsonMapper.toJson(value).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                log.warn("could not replace %s", file);
            }
        } catch (IOException e) {
            log.warn("could not write %s: %s", file, e);
            // The partly written temp file is removed; the previous file, if any, is left as it
            // was.
            temp.delete();
        }
    }
}
