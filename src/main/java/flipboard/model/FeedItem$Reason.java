/*
 * Holds the reason's text and the section links it points to.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

/**
 * Why an item is in a feed, such as the topic or magazine it came from.
 */
public class FeedItem$Reason extends JsonModel {
    public String text;
    public List<FeedSectionLink> sectionLinks;
}
