/*
 * A hint condition that can nest further conditions and compares against a float value.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

public class ConfigHints$Condition extends JsonModel {
    public String type;
    public String action;
    public List<ConfigHints$Condition> conditions;
    public String comparison;
    public float value;
}
