/*
 * Describes who wrote an item. It is filled from JSON, from a FeedItem's author fields, or from an
 * Account.
 */
package flipboard.model;

import flipboard.json.JsonModel;
import flipboard.service.Account;

public class Author extends JsonModel {
    public Image authorImage;
    public String authorDisplayName;
    public String authorUsername;
    public String authorURL;
    public String service;
    public String userid;

    public Author() {
    }

    public Author(FeedItem item) {
        this.authorUsername = item.authorUsername;
        this.authorDisplayName = item.authorDisplayName;
        this.authorImage = item.authorImage;
        userid = item.userid;
    }

    /**
     * Overwrites service, username, display name, URL and user id from the account, then returns
     * this for chaining. authorImage is left unchanged.
     */
    Author fromAccount(Account account) {
        service = account.getService();
        authorUsername = account.userService.screenname;
        authorDisplayName = account.getName();
        authorURL = account.userService.profileURL;
        userid = account.userService.userid;
        return this;
    }
}
