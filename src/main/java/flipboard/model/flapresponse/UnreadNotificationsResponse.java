package flipboard.model.flapresponse;

public class UnreadNotificationsResponse {
}
