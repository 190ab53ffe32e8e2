package flipboard.model;

public class FlintObject {
}
