/*
 * Callback interface whose HashSet parameter fixes the concrete set type that implementers
 * receive.
 */
package flipboard.service;

import flipboard.model.SearchResultItem;

import java.util.HashSet;
import java.util.List;

/**
 * Receives the local suggestions SearchManager.suggest builds, with the remote ids they cover.
 */
public interface LocalSearchListener {
    void onLocalSearchComplete(List<SearchResultItem> localResults, HashSet<String> seenRemoteIds);
}
