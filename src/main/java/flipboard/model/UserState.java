/*
 * Wraps the synced user state and its revision, and applies the app's edits to its data: sections,
 * muted authors, hidden URLs and push settings. The read methods accept a missing state or data
 * and answer false, null or an empty object. The edit methods (addSection, the mute methods,
 * addHiddenURL and setPushNotificationSettings) dereference state.data directly, so a state with
 * data must be in place first. Muted authors live in one global list and in per-section lists
 * keyed by section id, and both are reached through mutedAuthorsFor.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's synced state as the server stores it, with the changes the app makes to it; each
 * change method returns whether anything changed, so a sync only follows real changes.
 */
public class UserState extends FlapObjectResult<Object> {
    public UserState$State state;
    public String revision;
    public UserStatistics statistics;

    public UserState() {
    }

    /**
     * A copy whose state can be changed without touching the given one; see UserState$State's copy
     * constructor for what is shared.
     */
    public UserState(UserState other) {
        // Builds a new State even when other is null, so the copy always has a state object;
        // success, revision and statistics then keep their defaults.
        state = new UserState$State(other != null ? other.state : null);
        if (other != null) {
            success = other.success;
            revision = other.revision;
            statistics = other.statistics;
        }
    }

    /**
     * The "user" state among the states of a user info response, if it has one.
     */
    public UserState(UserInfo info) {
        // Reads info's own fields rather than info.get(), so for a wrapped reply the caller passes
        // the inner object.
        success = info.success;
        statistics = info.userState;
        if (info.states != null) {
            // Every entry is checked, and a later user entry replaces an earlier one, so the last
            // one wins. When there is none, state stays null and empty() returns true.
            for (UserState$State candidate : info.states) {
                if (candidate != null && "user".equals(candidate.type)) {
                    state = candidate;
                    revision = candidate.revision;
                }
            }
        }
    }

    /**
     * True when the server holds no state for the user.
     */
    public boolean empty() {
        return state == null || state.data == null;
    }

    /**
     * Minus one when there is no state.
     */
    public int getRevision() {
        // Takes the revision from State.getRevision, not from the revision string field.
        return state == null ? -1 : state.getRevision();
    }

    /**
     * Needs state and state.data to be non-null. Unlike the other edit methods it adds without a
     * duplicate check and reports nothing.
     */
    public void addSection(TocSection section) {
        state.data.tocSections.add(section);
    }

    /**
     * A null section id mutes the authors everywhere, otherwise only in that section.
     */
    public boolean muteAuthors(List<UserState$MutedAuthor> authors, String sectionId) {
        // Passing create as true makes the section's list when it is missing. Example: muting [A,
        // B] in section s, where s already lists A, adds only B and returns true; muting [A] again
        // returns false.
        List<UserState$MutedAuthor> muted = mutedAuthorsFor(sectionId, true);
        boolean changed = false;
        for (UserState$MutedAuthor author : authors) {
            if (!muted.contains(author)) {
                muted.add(author);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Undoes muteAuthors for the same section id.
     */
    public boolean unmuteAuthors(List<UserState$MutedAuthor> authors, String sectionId) {
        // Passing create as false means a section without a list gives null, and the call returns
        // false without storing an empty list.
        List<UserState$MutedAuthor> muted = mutedAuthorsFor(sectionId, false);
        boolean changed = false;
        if (muted != null) {
            for (UserState$MutedAuthor author : authors) {
                // equals matches by service and id or username, so every copy goes.
                while (muted.remove(author)) {
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Muted everywhere, or in the given section.
     */
    public boolean isAuthorMuted(UserState$MutedAuthor author, String sectionId) {
        if (state == null || state.data == null) {
            return false;
        }
        if (state.data.mutedAuthors != null && state.data.mutedAuthors.contains(author)) {
            return true;
        }
        // For a null section id this checks the global list a second time, which gives the same
        // answer.
        List<UserState$MutedAuthor> inSection = mutedAuthorsFor(sectionId, false);
        return inSection != null && inSection.contains(author);
    }

    /**
     * Returns the live stored list, so callers change the state through it. With create false, a
     * missing map stops the lookup and gives null. With create true, a missing per-section list is
     * made and put under the id.
     */
    private List<UserState$MutedAuthor> mutedAuthorsFor(String sectionId, boolean create) {
        if (sectionId == null) {
            return state.data.getMutedAuthors();
        }
        if (state.data.mutedAuthorsForSectionIdentifiers == null && !create) {
            return null;
        }
        List<UserState$MutedAuthor> muted = state.data.getMutedAuthorsForSectionIdentifiers().get(sectionId);
        if (muted == null && create) {
            muted = new ArrayList<>();
            state.data.getMutedAuthorsForSectionIdentifiers().put(sectionId, muted);
        }
        return muted;
    }

    public boolean addHiddenURL(String url) {
        // The list is created on first use. The call returns false for a URL that is already
        // hidden, so a repeated call reports no change.
        if (state.data.hiddenURLStrings == null) {
            state.data.hiddenURLStrings = new ArrayList<>();
        }
        if (state.data.hiddenURLStrings.contains(url)) {
            return false;
        }
        state.data.hiddenURLStrings.add(url);
        return true;
    }

    public boolean isHiddenURL(String url) {
        // A missing state, data or list at any level counts as not hidden.
        return state != null && state.data != null && state.data.hiddenURLStrings != null && state.data.hiddenURLStrings.contains(url);
    }

    /**
     * A copy, so changing it leaves the state as it is until setPushNotificationSettings.
     */
    public FLObject getPushNotificationSettings() {
        return state == null || state.data == null ? new FLObject() : state.data.getPushNotificationSettings();
    }

    public void setPushNotificationSettings(FLObject settings) {
        // Needs state.data to be non-null. It replaces the stored settings as a whole, so callers
        // pass back the edited copy they got from getPushNotificationSettings.
        state.data.pushNotificationSettings = settings;
    }

    public List<String> getSelectedShareServices() {
        // Returns null, not an empty list, when there is no state or data.
        return state == null || state.data == null ? null : state.data.getSelectedShareServices();
    }
}
