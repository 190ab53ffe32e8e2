/*
 * Result model whose generic result is the short link string, with a separate meta object.
 */
package flipboard.model.flapresponse;

import flipboard.model.FlapObjectResult;

/**
 * A shortened link to a section: result is the short form, meta holds the permalink.
 */
public class ShortenSectionResponse extends FlapObjectResult<String> {
    public ShortenSectionResponse$ShortenSectionResponseMeta meta;
}
