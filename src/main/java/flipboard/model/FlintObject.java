/*
 * Holds the list of ads the server returns, alongside the shared response fields.
 */
package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

import java.util.List;

/**
 * The ad server's answer: the ads for the asked placement.
 */
public class FlintObject extends FlipboardBaseResponse {
    public List<Ad> ads;
}
