/*
 * Response model listing a magazine's contributors as commentary entries.
 */
package flipboard.model.flapresponse;

import flipboard.model.Commentary;

import java.util.List;

/**
 * The contributors of a magazine.
 */
public class ContributorsResponse extends FlipboardBaseResponse {
    public List<Commentary> contributors;
}
