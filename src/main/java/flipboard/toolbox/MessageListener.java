/*
 * One callback takes sender, message and data, so one listener can serve several dispatchers.
 */
package flipboard.toolbox;

/**
 * The callback a Dispatcher calls for each message it sends.
 *
 * @param <S> the sender
 * @param <M> the message kind
 * @param <D> the data sent with the message
 */
public interface MessageListener<S, M, D> {
    void onMessage(S sender, M message, D data);
}
