package flipboard.service;

/**
 * A result callback observed by user and section code.
 */
public interface ResultObserver<T> extends ResultCallback2<T> {
}
