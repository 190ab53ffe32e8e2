/*
 * Holds a push message from JSON and picks the text to show. It also tells whether the message's
 * group type is one of the known ones.
 */
package flipboard.model;

import android.content.Context;
import android.text.TextUtils;

import flipboard.json.JsonModel;

/**
 * A push message. Known group types are shown grouped with others of their type.
 */
public class NotificationMessage extends JsonModel {
    public String uid;
    public String alert;
    public String actionURL;
    public String ignoreUid;
    public String smallImage;
    public String largeImage;
    /**
     * Zero when not given.
     */
    public long dateSent;
    public long expireAt;
    public String usage_event_type;
    public String flab_experiment_id;
    public String flab_cell_id;
    public String pinnedItemId;
    /**
     * The field is public and can be replaced, so the methods still check it for null.
     */
    public NotificationMessage$Group group = new NotificationMessage$Group();

    /**
     * The text to show: the alert, else what the group says.
     */
    public String getTitle(Context context) {
        // An empty or null alert falls through to the group text, which may itself be null.
        if (!TextUtils.isEmpty(alert)) {
            return alert;
        }
        return group != null ? group.text : null;
    }

    public boolean isOfKnownType() {
        // Only "followedYou" and "sharedWithYou" count; an unknown or missing type gives false.
        return group != null && ("followedYou".equals(group.type) || "sharedWithYou".equals(group.type));
    }
}
