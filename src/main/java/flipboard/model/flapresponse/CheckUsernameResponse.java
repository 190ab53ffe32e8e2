package flipboard.model.flapresponse;

/**
 * Whether a username can be taken: success is true when it is free.
 */
public class CheckUsernameResponse extends FlipboardBaseResponse {
}
