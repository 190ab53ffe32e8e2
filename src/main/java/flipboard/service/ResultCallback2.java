/*
 * Callback that reports a typed result on success or a reason string on failure.
 */
package flipboard.service;

public interface ResultCallback2<T> extends ApiCallback<T> {

    public void notifySuccess(T result);
    public void notifyFailure(String errorReason);

}
