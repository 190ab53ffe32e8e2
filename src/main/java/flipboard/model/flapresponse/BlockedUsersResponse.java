package flipboard.model.flapresponse;

public class BlockedUsersResponse {
}
