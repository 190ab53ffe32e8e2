/*
 * Values for an event's method data: new or existing user, with or without caption.
 */
package flipboard.toolbox.usage;

public enum UsageEvent$MethodEventData {

    new_user,
    existing_user,
    with_caption,
    without_caption,
}
