/*
 * Only the revision of the state named user is read into a field here.
 */
package flipboard.model;

import flipboard.json.JsonModel;

/**
 * The revisions the server holds of the user's stored states.
 */
public class UserInfo$StateRevisions extends JsonModel {
    public String user;
}
