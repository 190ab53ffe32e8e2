/*
 * Holds the single lengthened URL inside a lengthen response.
 */
package flipboard.model;

import flipboard.json.JsonModel;

public class LengthenURLResponse$Result extends JsonModel {
    public String url;
}
