/*
 * An IOException that carries the governor item, so a catch site can read its action and alert
 * message.
 */
package flipboard.service;

import flipboard.model.FeedItem;

import java.io.IOException;

/**
 * The feed stream carried a "governor" item: the server refuses to load more now. The item may
 * carry an alert for the user (action "alert" with alertMessage).
 */
public class Flap$GovernorException extends IOException {
    public final FeedItem item;

    public Flap$GovernorException(FeedItem item) {
        super("governor");
        this.item = item;
    }
}
