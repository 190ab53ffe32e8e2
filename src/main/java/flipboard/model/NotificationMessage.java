package flipboard.model;

public class NotificationMessage {
}
