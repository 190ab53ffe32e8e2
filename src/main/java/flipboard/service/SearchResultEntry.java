/*
 * Adapts a Section, Magazine or Account into a SearchResultItem for SearchManager's local
 * suggestions. Each constructor copies remote id, title, image and description, and picks feedType
 * from the manager's includeSources flag: the specific kind when true, FEED_TYPE_3RD_PARTY_RESULT
 * when false. It also stores a lowercased copy of the title in normalizedTitle, which
 * SearchManager.suggest matches against. A null title gives an empty normalizedTitle, which only
 * an empty input matches.
 */
package flipboard.service;

import flipboard.model.Magazine;
import flipboard.model.SearchResultItem;
import flipboard.model.TocSection;
import flipboard.model.UserService;

public final class SearchResultEntry extends SearchResultItem {
    final SearchManager searchManager;
    String normalizedTitle;

    /**
     * section.tocSection must be non-null, since it is read at once for the remote id and image.
     */
    public SearchResultEntry(SearchManager manager, Section section) {
        this.searchManager = manager;
        this.remoteid = section.tocSection.remoteid;
        this.title = section.getTitle();
        this.imageURL = section.tocSection.getImage();
        TocSection ts = section.tocSection;

        if (manager.includeSources) {
            // The checks run in order topic, magazine, profile, and the first true one wins;
            // anything else counts as a source.
            if (section.isTopic()) {
                feedType = FEED_TYPE_TOPIC;
            } else if (section.isMagazine()) {
                feedType = FEED_TYPE_MAGAZINE;
            } else if (section.isProfile()) {
                feedType = FEED_TYPE_PROFILE;
            } else {
                feedType = FEED_TYPE_SOURCE;
            }
        } else {
            feedType = FEED_TYPE_3RD_PARTY_RESULT;
        }

        // Use the account name if section is a profile account section
        if (ts != null) {
            // A section counts as a profile account section when its service name equals its
            // remote id and its user has an account for that service; for example, service "x"
            // with remote id "x" qualifies if the user holds an "x" account.
            boolean isProfileAccount =
                section.tocSection != null && section.tocSection.service != null &&
                    section.tocSection.service.equals(section.tocSection.remoteid) &&
                    section.getUser().hasAccount(
                        section.tocSection.service);

            // For such sections the description is the current user's account name; if that
            // account is missing, the description is left unset, not taken from the toc.
            if (isProfileAccount) {
                Account account = FlipboardManager.sharedInstance.currentUser
                    .getAccount(section.tocSection.service);

                if (account != null) {
                    description = account.getName();
                }
            } else {
                description = ts.description;
            }

            this.imageURL = ts.getImage();
            service = ts.service;
        }

        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title);
        }

        this.normalizedTitle = sb.toString().toLowerCase();
    }

    public SearchResultEntry(SearchManager manager, Magazine magazine) {
        this.searchManager = manager;
        this.remoteid = magazine.remoteid;
        this.title = magazine.title;
        this.imageURL = magazine.imageURL;
        this.description = magazine.description;
        if (manager.includeSources) {
            feedType = FEED_TYPE_MAGAZINE;
        } else {
            feedType = FEED_TYPE_3RD_PARTY_RESULT;
        }
        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title);
        }

        this.normalizedTitle = sb.toString().toLowerCase();
    }

    /**
     * Requires account.userService to be non-null. For the "flipboard" service the remote id comes
     * from the profile section, which SearchManager checks is non-null first; any other service
     * uses the user service's own remote id.
     */
    public SearchResultEntry(SearchManager manager, Account account) {
        this.searchManager = manager;
        final UserService userService = account.userService;

        // If flipboard account, use the remoteid of the user's profile section
        boolean isFlipboardAccount = "flipboard".equals(account.getService());
        if (isFlipboardAccount) {
            this.remoteid = userService.profileSection.remoteid;
        } else {
            this.remoteid = userService.remoteid;
        }

        this.title = account.getName();
        // The description shows the screen name, while title holds the display name used for
        // matching.
        this.description = account.userService.screenname;
        this.imageURL = userService.getProfileImage();
        if (manager.includeSources) {
            feedType = FEED_TYPE_PROFILE;
        } else {
            feedType = FEED_TYPE_3RD_PARTY_RESULT;
        }

        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title);
        }
        this.service = userService.name;
        this.normalizedTitle = sb.toString().toLowerCase();
    }
}
