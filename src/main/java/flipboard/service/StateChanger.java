/*
 * A single-method interface, so a change can be passed as a lambda or an anonymous class.
 */
package flipboard.service;

/**
 * A change to the user state, made under the sync lock. Returning false means nothing changed and
 * cancels the sync.
 */
public interface StateChanger {
    boolean apply();
}
