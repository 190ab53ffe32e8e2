/*
 * Response model whose items list the blocked users as section links.
 */
package flipboard.model.flapresponse;

import flipboard.model.FeedSectionLink;

import java.util.List;

/**
 * The users the current user blocks on a service.
 */
public class BlockedUsersResponse extends FlipboardBaseResponse {
    public List<FeedSectionLink> items;
}
