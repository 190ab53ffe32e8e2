/*
 * Holds one page of section list entries and the key for the next page.
 */
package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a section list; pageKey asks for the next page and is null on the last one.
 */
public class SectionListResult extends FlipboardBaseResponse {
    public List<SectionListItem> results;
    public String pageKey;

    /**
     * The entries as content drawer rows; null when there are none.
     */
    public List<ContentDrawerListItem> getItems() {
        // The list is new, so changing it leaves results alone; an empty results list gives an
        // empty list, not null.
        return results == null ? null : new ArrayList<ContentDrawerListItem>(results);
    }
}
