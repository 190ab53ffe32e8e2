/*
 * Maps a category name and locale to the remote id of one of the signed-in user's sections, for
 * the content provider that serves other apps. Each call reads the shared FlipboardManager and its
 * current user afresh and keeps no state. It returns null whenever the manager, the user, the
 * category or the locale is missing.
 */
package flipboard.remoteservice;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.Locale;

/**
 * Finds the sections the app's content provider serves to other apps.
 */
public final class RemoteServiceUtil {
    private RemoteServiceUtil() {
    }

    /**
     * The remote id of the user's section that stands for a category in a locale: a section whose
     * remote id ends in "/category" or whose title is the category, offered only when the
     * locale's language is the app's. Null when there is none. Every kind of content comes from
     * that one section; the provider picks the items of the kind asked for.
     */
    public static String getSectionId(String category, Locale locale, FLFeedItemContentProvider.ContentType type) {
        FlipboardManager manager = FlipboardManager.sharedInstance;
        // A locale whose language differs from the default locale's is rejected before any section
        // is scanned, e.g. Locale.FRANCE on an English default yields null.
        if (manager == null || manager.currentUser == null || category == null || locale == null
                || !locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
            return null;
        }
        User user = manager.currentUser;
        // Returns the first match in the user's section order, so when two sections match, the
        // earlier one wins; the title test only runs for sections that have a remote id.
        for (Section section : user.sections) {
            String remoteid = section.tocSection.remoteid;
            if (remoteid != null && (remoteid.toLowerCase(Locale.US).endsWith("/" + category.toLowerCase(Locale.US))
                    || category.equalsIgnoreCase(section.tocSection.title))) {
                return remoteid;
            }
        }
        return null;
    }
}
