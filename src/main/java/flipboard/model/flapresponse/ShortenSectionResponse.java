package flipboard.model.flapresponse;

public class ShortenSectionResponse {
}
