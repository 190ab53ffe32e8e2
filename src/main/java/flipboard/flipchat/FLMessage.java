/*
 * JSON model of a single chat message, with its author, text and a feed item that may be null. Two
 * messages are equal, and hash alike, whenever their ids match, whatever their other fields hold.
 */
package flipboard.flipchat;

import flipboard.json.JsonModel;
import flipboard.model.FeedItem;

public class FLMessage extends JsonModel {
    public String id;
    public FLParticipant author;
    public String message;
    public FeedItem feedItem;

    public FLMessage() {

    }

    public FLMessage(String id, FLParticipant author, String message, FeedItem feedItem) {
        this();
        this.id = id;
        this.author = author;
        this.message = message;
        this.feedItem = feedItem;
    }

    @Override public int hashCode() {
        return this.id.hashCode();
    }

    @Override public boolean equals(Object o) {
        return o instanceof FLMessage && this.id.equals(((FLMessage) o).id);
    }
}
