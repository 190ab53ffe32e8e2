/*
 * A titled category of example popular search strings.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

public class ConfigPopularSearches$Category extends JsonModel {
    public String title;
    public List<String> examples;
}
