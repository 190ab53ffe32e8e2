package flipboard.service;

public class ContentDrawerHandler {
}
