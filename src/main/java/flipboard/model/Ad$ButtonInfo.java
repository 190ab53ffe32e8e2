/*
 * Holds an ad's buttons plus a flag to disable the gradient.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

public class Ad$ButtonInfo extends JsonModel {
    public List<Ad$Button> buttons;
    public boolean disable_gradient;
}
