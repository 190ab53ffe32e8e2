/*
 * Makes an owner object the sender of its messages rather than the dispatcher, by overriding
 * getSender.
 */
package flipboard.toolbox;

/**
 * A Dispatcher held by its owner, which it names as the sender of every message.
 */
public class DefaultDispatcher<S, M, D> extends Dispatcher<S, M, D> {
    public final S owner;

    public DefaultDispatcher(S owner) {
        this.owner = owner;
    }

    @Override
    protected S getSender() {
        return owner;
    }
}
