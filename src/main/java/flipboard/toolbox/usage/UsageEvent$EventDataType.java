/*
 * Two magazine kinds, public or private, for an event's type data.
 */
package flipboard.toolbox.usage;

// type: what kind of magazine an item was flipped into
public enum UsageEvent$EventDataType {
    public_mag,
    private_mag,
}
