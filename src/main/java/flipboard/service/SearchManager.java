/*
 * Runs remote searches through the shared Flap request manager and answers type-ahead suggestions
 * locally from the current user's own account, sections and magazines. search records the query
 * and type on this instance, then forwards them with the current user. suggest builds its
 * SearchResultEntry list once, on the first call, and reuses it afterwards, so sections or
 * magazines added later do not appear for this instance. It then filters by title substring and
 * hands the listener up to three hits plus the set of their remote ids. Each entry reads
 * includeSources from this manager to choose its feed type.
 */
package flipboard.service;

import flipboard.model.ConfigService;
import flipboard.model.Magazine;
import flipboard.model.SearchResultItem;
import flipboard.model.TocSection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class SearchManager {

    /**
     * The only constructor always sets mode to 1.
     */
    final int mode;
    public String query;
    public Flap$SearchType searchType;
    boolean includeSources;
    private List<SearchResultEntry> suggestions; // Locally cached suggestions for
                                                 // type-a-head

    public SearchManager(boolean includeSources) {
        mode = 1;
        this.includeSources = includeSources;
    }

    public final void search(String query, Flap$SearchType type, SearchCallback sl, String user, int count) {
        this.query = query;
        this.searchType = type;
        Flap requestManager = FlipboardManager.sharedInstance.getFlap();
        User currentUser = FlipboardManager.sharedInstance.currentUser;
        requestManager.search(currentUser, query, type, sl, user, count);
    }

    public final void suggest(String userInput, LocalSearchListener listener) {
        Map<String, ConfigService> serviceMap = FlipboardManager.sharedInstance.serviceMap;
        // make sure the flipsearch service is configured, else add it
        String key = "flipsearch";
        // Registers a minimal "flipsearch" ConfigService in FlipboardManager's shared serviceMap
        // on first use, so other code reading that map sees it as well.
        if (!serviceMap.containsKey(key)) {
            ConfigService service = new ConfigService();
            service.id = key;
            service.subsectionMethodName = "v1/social/sectionList";
            serviceMap.put(key, service);
        }

        // Pregenerate the list of suggestions from the current user's account, sections and magazines.
        if (suggestions == null) {
            suggestions = new ArrayList<SearchResultEntry>();
            // The profile entry is added only when logged in and the "flipboard" account has a
            // profile section with a remote id; getAccount is assumed to return non-null here.
            if (!FlipboardManager.sharedInstance.currentUser.isLoggedOut()) {
                Account account = FlipboardManager.sharedInstance.currentUser.getAccount("flipboard");
                if (account.userService.profileSection != null && account.userService.profileSection.remoteid != null) {
                    suggestions.add(new SearchResultEntry(this, account));
                }
            }

            List<Section> sections = FlipboardManager.sharedInstance.currentUser.sections;
            if (sections != null) {
                for (Section section : sections) {
                    TocSection ts = section.tocSection;
                    // Sections without a toc remote id and the cover-stories section are left out.
                    if (ts != null && ts.remoteid != null && !section.isCoverStories()) {
                        suggestions.add(new SearchResultEntry(this, section));
                    }
                }
            }

            List<Magazine> myMags = FlipboardManager.sharedInstance.currentUser.getMagazines();
            if (myMags != null) {
                for (Magazine magazine : myMags) {
                    if (magazine.remoteid == null) {
                        continue;
                    }
                    suggestions.add(new SearchResultEntry(this, magazine));
                }
            }
        }

        // Filter the list of suggestions by the current userInput
        List<SearchResultItem> results = new ArrayList<SearchResultItem>();
        HashSet<String> ignoreList = new HashSet<String>();
        for (SearchResultEntry suggestion : suggestions) {
            // Matching is a case-insensitive substring test, since normalizedTitle is already
            // lowercase; an empty input matches every entry. Duplicate remote ids keep only the
            // first hit, in list order account, sections, magazines. For example, for input
            // "Tech", a section "Tech News" and a magazine "tech news" with the same remote id
            // give one result. A null userInput throws here.
            if (suggestion.remoteid != null &&
                suggestion.normalizedTitle.contains(userInput.toLowerCase()) &&
                !ignoreList.contains(suggestion.remoteid)) {
                results.add(suggestion);
                ignoreList.add((String.valueOf(suggestion.remoteid)));
                // Stops after the third match, so later entries are never examined.
                if (results.size() == 3) {
                    break; // Only allow a maximum of 3 suggestions
                }
            }
        }

        // The listener receives the remote ids already shown along with the results.
        listener.onLocalSearchComplete(results, ignoreList);
    }

    /**
     * Returns false for null, empty or whitespace-only input; for example, "  a " gives true and "
     * " gives false.
     */
    public static boolean isNotBlank(String string) {
        return string != null && string.trim().length() > 0;
    }
}
