package flipboard.service;

public class ActivityCache {
}
