/*
 * Holds a friend's id, username and image as read from JSON, with no behavior.
 */
package flipboard.model;

import flipboard.json.JsonModel;

/**
 * A friend of the user on a service, offered as someone to send items to.
 */
public class Friend extends JsonModel {
    public String id;
    public String username;
    public String image;
}
