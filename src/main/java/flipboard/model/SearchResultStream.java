/*
 * Wraps the list of categories that one streamed search value has found so far.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

/**
 * One value of a streamed search response: the categories found so far.
 */
public class SearchResultStream extends JsonModel {
    public List<SearchResultCategory> stream;
}
