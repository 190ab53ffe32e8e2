/*
 * Database task from loadSections that rebuilds the in-memory section lists from this uid's rows.
 * The first cover stories row becomes coverStoriesSection, and later cover stories rows are
 * dropped. Private sections whose service has no account go back to the caller in strandedSections
 * for deletion. Library sections updated within a week go to librarySections and older ones are
 * deleted; all other sections are appended to sections in row order. Each row not skipped gets the
 * stale flag as isClosed and the user's section listener.
 */
package flipboard.service;

import flipboard.util.Log;

import java.util.List;

final class User$15 extends DatabaseHandler {
    final User user;
    final List<Section> strandedSections;
    final boolean stale;

    User$15(User user, List<Section> strandedSections, boolean stale) {
        this.user = user;
        this.strandedSections = strandedSections;
        this.stale = stale;
    }

    @Override
    public final void execute() {
        query("SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId,private,unreadRemoteId,metaData FROM sections WHERE uid = ?",
                user.uid);
        while (cursor.moveToNext()) {
            // The Section is built from this handler while its cursor sits on the current row.
            Section section = new Section(this);
            if (section.isCoverStories()) {
                if (user.coverStoriesSection != null) {
                    continue;
                }
                user.coverStoriesSection = section;
            } else if (!section.meta.isPlaceHolder && section.tocSection._private && !user.hasAccount(section.tocSection.service)) {
                // Private section without an account
                strandedSections.add(section);
                continue;
            }
            if (section.tocSection.isLibrarySection) {
                // Library sections are kept for a week
                if (System.currentTimeMillis() - section.tocSection.lastUpdated < 604800000L) {
                    user.librarySections.add(section);
                } else {
                    Log logger = User.log;
                    Long.valueOf(section.tocSection.lastUpdated);
                    FlipboardManager.sharedInstance.runDatabaseTask("sections", true, new User$15$1(this, section));
                }
            } else {
                user.sections.add(section);
            }
            // stale is true when loadSections found the last refresh to be at least ten minutes
            // old.
            section.isClosed = stale;
            section.addObserver(user.sectionListener);
        }
        Log logger = User.log;
        Integer.valueOf(user.librarySections.size());
    }
}
