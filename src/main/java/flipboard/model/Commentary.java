/*
 * Holds one social action with its author's name, image and section links as JSON fields.
 * fromAccount stamps the type, text, author details and creation time from an account onto an
 * existing instance, so a new, empty Commentary can stand for the user's own action.
 */
package flipboard.model;

import flipboard.json.JsonModel;
import flipboard.service.Account;

import java.util.List;

/**
 * One social action on an item (a like, share, comment or contributor entry) and who did it.
 */
public class Commentary extends JsonModel {
    public String id;
    public String type;
    public String text;
    public String service;
    public String userid;
    public String authorDisplayName;
    public String authorUsername;
    public Image authorImage;
    public List<FeedSectionLink> sectionLinks;
    /**
     * In seconds since the epoch.
     */
    public long dateCreated;
    public boolean canDelete;

    /**
     * Fills this instance in place as done now by the account's user and returns it; it needs
     * account.userService to be non-null.
     */
    Commentary fromAccount(String type, String text, Account account) {
        this.type = type;
        this.text = text;
        service = account.getService();
        userid = account.userService.userid;
        authorUsername = account.userService.screenname;
        authorDisplayName = account.getName();
        // Integer division drops the milliseconds, so 12,345 ms becomes 12 s.
        dateCreated = System.currentTimeMillis() / 1000;
        return this;
    }
}
