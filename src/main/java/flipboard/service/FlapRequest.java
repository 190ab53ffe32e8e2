/*
 * Adds no state or behaviour of its own; its constructor is package-private, so only classes in
 * flipboard.service can extend it.
 */
package flipboard.service;

/**
 * A flap call that answers with a UserInfo: subclasses build the URL, UserInfoRequest sends it and
 * reports to the callback.
 */
public abstract class FlapRequest extends UserInfoRequest {
    FlapRequest(Flap flap, User user) {
        super(flap, user);
    }
}
