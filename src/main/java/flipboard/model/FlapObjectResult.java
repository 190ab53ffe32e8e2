/*
 * Wraps a single typed result in the shared response fields; T is chosen by the code that parses
 * the response.
 */
package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/**
 * A server response carrying one result value along with the common response fields.
 */
public class FlapObjectResult<T> extends FlipboardBaseResponse {
    public T result;
}
