/*
 * JSON response body carrying a single token string.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonModel;

public class LayerTokenResponse extends JsonModel {
	public String token;
}
