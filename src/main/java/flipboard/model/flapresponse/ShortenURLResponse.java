/*
 * Result model whose generic result is the short URL string; getLongUrl reads the original URL
 * from meta.
 */
package flipboard.model.flapresponse;

import flipboard.model.FlapObjectResult;

/**
 * A shortened URL: result is the short form, meta holds the URL that was shortened.
 */
public class ShortenURLResponse extends FlapObjectResult<String> {
    public ShortenURLResponse$Meta meta;

    public String getLongUrl() {
        // Returns null when the response has no meta.
        return meta != null ? meta.url : null;
    }
}
