/*
 * JSON metadata holding the permalink returned for a shortened section.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonModel;

public class ShortenSectionResponse$ShortenSectionResponseMeta extends JsonModel {
	public String permalink;
}
