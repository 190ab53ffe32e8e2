/*
 * Maps a section's remote id and a kind of data to a file in one of two directories. fileFor
 * prefers the primary store and otherwise uses the secondary one, so new data lands in the
 * secondary store until add() moves it over. remove() deletes from both stores, and invalidate()
 * drops only the items file. Both stores are created lazily from FlipboardApplication.instance,
 * which must be set before the first call.
 */
package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.service.Section;
import flipboard.toolbox.StringUtil;

import java.io.File;

/**
 * Where the cached items of sections are kept on disk: the primary store, under the files
 * directory, holds the sections of the user's list; the secondary store, under the cache
 * directory, holds any other section opened, and the system may clear it.
 */
public final class SectionStorage {
    private static SectionStorage primary;
    private static SectionStorage secondary;

    public final File dir;

    private SectionStorage(File dir) {
        this.dir = dir;
    }

    public static synchronized SectionStorage primaryStore() {
        if (primary == null) {
            // Created once and reused; the directory itself is made only when a file is placed
            // there.
            primary = new SectionStorage(new File(FlipboardApplication.instance.getFilesDir(), "sections"));
        }
        return primary;
    }

    public static synchronized SectionStorage secondaryStore() {
        if (secondary == null) {
            secondary = new SectionStorage(new File(FlipboardApplication.instance.getCacheDir(), "sections"));
        }
        return secondary;
    }

    /**
     * The file of a section's stored data of one kind ("items", "sidebar"), in whichever store
     * holds it; a section in neither is stored in the secondary one.
     */
    static File fileFor(String remoteid, String kind) {
        // The name is the hash of the remote id plus the kind, as in "<hash>.items", so the same
        // section and kind give the same name in both stores.
        String name = StringUtil.hash(remoteid) + "." + kind;
        File file = new File(primaryStore().dir, name);
        // Only an existing primary file wins; if neither store has it, the secondary path is
        // returned for the caller to write.
        if (!file.exists()) {
            file = new File(secondaryStore().dir, name);
        }
        // Makes the chosen store's directory, so a write to the returned file does not fail for
        // want of it.
        file.getParentFile().mkdirs();
        return file;
    }

    /** The section joined the user's list: its data moves to the primary store. */
    public static void add(Section section) {
        if (section.tocSection.remoteid == null) {
            return;
        }
        for (String kind : new String[] {"items", "sidebar"}) {
            String name = StringUtil.hash(section.tocSection.remoteid) + "." + kind;
            File from = new File(secondaryStore().dir, name);
            if (from.exists()) {
                // The primary directory may not exist yet, and a rename does not create it.
                primaryStore().dir.mkdirs();
                from.renameTo(new File(primaryStore().dir, name));
            }
        }
    }

    /** The section left the user's list: its data is deleted from both stores. */
    public static void remove(Section section) {
        if (section.tocSection.remoteid == null) {
            return;
        }
        for (String kind : new String[] {"items", "sidebar"}) {
            String name = StringUtil.hash(section.tocSection.remoteid) + "." + kind;
            // Both stores are cleared because either may hold the file; deleting a missing file
            // does nothing.
            new File(primaryStore().dir, name).delete();
            new File(secondaryStore().dir, name).delete();
        }
    }

    /** The stored items no longer belong to the section (its remote id changed): they go. */
    public static void invalidate(Section section) {
        if (section.tocSection.remoteid != null) {
            // Only the items go; the sidebar file stays. When both stores hold an items file,
            // fileFor returns the primary one, so only that one is deleted.
            fileFor(section.tocSection.remoteid, "items").delete();
        }
    }
}
