// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.exceptions;

/**
 * A failure of the Layer client: a refused authentication answer, or use before sign-in.
 */
public class LayerException extends RuntimeException {

    public LayerException(String message) {
        super(message);
    }
}
