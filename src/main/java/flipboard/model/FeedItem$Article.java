/*
 * Holds the article's page URL, template path and partner id.
 */
package flipboard.model;

import flipboard.json.JsonModel;

/**
 * The magazine rendition of an item's article: its page and the template it is laid out with.
 */
public class FeedItem$Article extends JsonModel {
    public String url;
    public String templatePath;
    public String partnerID;
}
