/*
 * Callback with three outcomes: a result with a completion flag, a plain completion, or an error
 * message.
 */
package flipboard.service;

public interface ResultCallback {
    public void onResult(boolean complete);
    public void onComplete();
    public void onError(String err);
}
