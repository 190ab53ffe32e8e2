package flipboard.model;

import flipboard.json.JsonModel;

/**
 * A count shown on a profile or topic, such as "followers": value is the text to show, raw the
 * id that opens the list behind it.
 */
public class Metric extends JsonModel {
    public String type;
    public String displayName;
    public String value;
    public String raw;
}
