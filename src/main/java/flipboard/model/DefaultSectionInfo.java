/*
 * Holds the remote id, title and image URL of one default section.
 */
package flipboard.model;

import flipboard.json.JsonModel;

/**
 * A section given to new users by default.
 */
public class DefaultSectionInfo extends JsonModel {
    public String remoteid;
    public String title;
    public String imageURL;
}
