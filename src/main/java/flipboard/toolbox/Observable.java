package flipboard.toolbox;

/**
 * A Dispatcher that sends its messages as itself; base of the user.
 */
public class Observable<S, M, D> extends Dispatcher<S, M, D> {
}
