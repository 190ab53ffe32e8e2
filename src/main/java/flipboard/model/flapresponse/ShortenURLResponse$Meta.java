package flipboard.model.flapresponse;

import flipboard.json.JsonModel;

/**
 * Metadata holding the URL that was shortened.
 */
public class ShortenURLResponse$Meta extends JsonModel {
	public String url;
}
