/*
 * A plain pair of a display title and its URL, read from a service's links list.
 */
package flipboard.model;

import flipboard.json.JsonModel;

/**
 * A titled link of a service account, offered as a menu entry.
 */
public class UserService$WebLink extends JsonModel {
    public String title;
    public String url;
}
