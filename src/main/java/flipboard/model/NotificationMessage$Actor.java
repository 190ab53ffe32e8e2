/*
 * Describes the user a push message is about and checks them against the current user's mutes.
 */
package flipboard.model;

import flipboard.json.JsonModel;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

/**
 * The user a push message is about.
 */
public class NotificationMessage$Actor extends JsonModel {
    public String name;
    public String image;
    public String userid;
    public String username;
    public String service = "flipboard";

    /**
     * True when the current user has muted this user everywhere.
     */
    public boolean isMuted() {
        // With no signed-in user, or no user state, nothing can be muted, so the answer is false.
        User user = FlipboardManager.sharedInstance.currentUser;
        if (user == null || user.userState == null) {
            return false;
        }
        // A muted-author key is built from the actor's fields; when JSON gives no service, the
        // field's initial value is used.
        UserState$MutedAuthor author = new UserState$MutedAuthor();
        author.authorID = userid;
        author.authorUsername = username;
        author.authorDisplayName = name;
        author.serviceName = service;
        return user.userState.isAuthorMuted(author, null);
    }
}
