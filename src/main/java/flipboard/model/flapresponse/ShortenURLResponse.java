package flipboard.model.flapresponse;

public class ShortenURLResponse {
}
