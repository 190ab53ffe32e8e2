/*
 * Holds one named count from JSON, with its display text and numeric value, and no logic.
 */
package flipboard.model;

import flipboard.json.JsonModel;

/**
 * A count shown on a profile or topic, such as "followers": value is the text to show, raw the
 * count as a number.
 */
public class Metric extends JsonModel {
    public String type;
    public String displayName;
    public String value;
    public int raw;
}
