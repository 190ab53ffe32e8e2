/*
 * JSON model of a chat participant, with a display name, avatar and section link. Equality and
 * hashing use the id alone.
 */
package flipboard.flipchat;

import flipboard.json.JsonModel;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

public class FLParticipant extends JsonModel {
    public String id;
    public String name;
    public String avatar;
    public String sectionLink;

    public FLParticipant() {

    }

    public FLParticipant(String id, String name, String avatar, String sectionLink) {
        this();
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.sectionLink = sectionLink;
    }

    @Override public int hashCode() {
        return this.id.hashCode();
    }

    @Override public boolean equals(Object o) {
        return o instanceof FLParticipant && this.id.equals(((FLParticipant) o).id);
    }

    /**
     * Builds the current user as a new participant on each call. The id comes from the signed-in
     * user, and the name and avatar from the account fetched by getAccount. The section link is
     * the remote id of a Section built on that account. Each result is a new object, but it equals
     * earlier ones because equality is by id.
     */
    public static FLParticipant me() {
        User user = FlipboardManager.sharedInstance.currentUser;
        Account account = user.getAccount("flipboard");
        return new FLParticipant(user.uid, account.userService.screenname, account.userService.getProfileImage(), new Section(account).tocSection.remoteid);
    }
}
