/*
 * Record of a flipped page's title and the images found on it.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonModel;

import java.util.List;

/**
 * What was found on a flipped page.
 */
public class FlipusResponse$FlipData extends JsonModel {
    public String title;
    public List<FlipusResponse$FlipData$FlipDataImage> images;
}
