/*
 * Popular searches config: a title and its categories of examples.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

public class ConfigPopularSearches extends JsonModel {
    public String title;
    public List<ConfigPopularSearches$Category> categories;
}
