package flipboard.model.flapresponse;

public class FlipusResponse {
}
