/*
 * Response model holding one page of users as section links, plus the key for paging.
 */
package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

import java.util.List;

/**
 * A page of users; pageKey asks for the next page and is null on the last one.
 */
public class UserListResult extends FlipboardBaseResponse {
    public List<FeedSectionLink> items;
    public String pageKey;
}
