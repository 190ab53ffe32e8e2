/*
 * A generic success-or-failure callback; a failure carries only a message string.
 */
package flipboard.service;

/**
 * Receives the result of a server call, or the reason it failed.
 */
public interface ApiCallback<T> {
    void notifySuccess(T result);
    void notifyFailure(String message);
}
