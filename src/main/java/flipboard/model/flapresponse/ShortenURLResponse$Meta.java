package flipboard.model.flapresponse;

import flipboard.json.JsonModel;

/**
 * Metadata holding the URL produced by shortening.
 */
public class ShortenURLResponse$Meta extends JsonModel {
	public String url;
}
