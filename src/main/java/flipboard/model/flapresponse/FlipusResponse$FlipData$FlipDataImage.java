/*
 * An Image subtype that adds getSmallestImageUrl as a second name for Image.getSmallestUrl.
 */
package flipboard.model.flapresponse;

import flipboard.model.Image;

/**
 * A picture found on a flipped page.
 */
public class FlipusResponse$FlipData$FlipDataImage extends Image {
    public String getSmallestImageUrl() {
        return getSmallestUrl();
    }
}
