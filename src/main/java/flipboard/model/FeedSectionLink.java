package flipboard.model;

public class FeedSectionLink {
}
