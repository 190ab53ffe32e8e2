/*
 * A single value, email, naming how an invite was sent.
 */
package flipboard.toolbox.usage;

// target_id of an invite: how it was sent
public enum UsageEvent$InviteTarget {
    email,
}
