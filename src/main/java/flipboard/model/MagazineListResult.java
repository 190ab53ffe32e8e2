/*
 * Holds the list of magazines the server returns, with the shared response fields.
 */
package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

import java.util.List;

/**
 * A list of magazines from the server.
 */
public class MagazineListResult extends FlipboardBaseResponse {
    public List<Magazine> magazines;
}
