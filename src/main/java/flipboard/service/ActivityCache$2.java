package flipboard.service;

public class ActivityCache$2 {
}
