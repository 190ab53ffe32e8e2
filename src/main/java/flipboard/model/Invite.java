/*
 * Holds a magazine invitation's title, target and token as read from JSON.
 */
package flipboard.model;

import flipboard.json.JsonModel;

/**
 * An invitation to contribute to a magazine.
 */
public class Invite extends JsonModel {
    public String title;
    public String magazineTarget;
    public String inviteToken;
}
