package flipboard.toolbox;

/**
 * A MessageListener under the name the user's section observers use.
 */
public interface Observer<S, M, D> extends MessageListener<S, M, D> {
}
