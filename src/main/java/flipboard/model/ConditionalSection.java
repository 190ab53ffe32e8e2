/*
 * A first-run section with its conditions and an index that defaults to -1.
 */
package flipboard.model;

import flipboard.json.JsonModel;

public class ConditionalSection extends JsonModel {
    public int index = -1;
    public ConditionalSection$Conditions conditions;
    public FirstRunSection section;
}
