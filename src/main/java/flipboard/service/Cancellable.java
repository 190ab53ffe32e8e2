/*
 * Declares one check, isActive, which implementers use to report whether they are still running.
 */
package flipboard.service;

public interface Cancellable {
    boolean isActive();
}
