/*
 * Holds a push message's type, text and actor as read from JSON, with no logic.
 */
package flipboard.model;

import flipboard.json.JsonModel;

/**
 * What a push message is about: its type, who did it and the text for it.
 */
public class NotificationMessage$Group extends JsonModel {
    public String type;
    public String text;
    public NotificationMessage$Actor actor;
}
