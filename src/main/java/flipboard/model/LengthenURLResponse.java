/*
 * Wraps the lengthened URL result in the shared response fields.
 */
package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/**
 * The full URL behind a short link.
 */
public class LengthenURLResponse extends FlipboardBaseResponse {
    public LengthenURLResponse$Result result;
}
