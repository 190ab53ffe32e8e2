/*
 * Holds the flip's success flag and the URL to use.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonModel;

public class FlipusResponse$Flus extends JsonModel {
    public boolean ok;
    public String url;
}
