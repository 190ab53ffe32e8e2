/*
 * Response model for flipping a URL, with a helper that picks one entry out of the flipData map.
 */
package flipboard.model.flapresponse;

import android.util.Pair;

import java.util.Map;

/**
 * What the server made of a URL to flip: flus says whether it worked and the URL to use, flipData
 * what it found on the page, keyed by URL.
 */
public class FlipusResponse extends FlipboardBaseResponse {
    public FlipusResponse$Flus flus;
    public Map<String, FlipusResponse$FlipData> flipData;

    /**
     * The first URL and what was found on it; both null when nothing was.
     */
    public Pair<String, FlipusResponse$FlipData> getFlipData() {
        // The loop returns on its first pass, so the pick is the first entry in the map's
        // iteration order. An empty or null map falls through.
        if (flipData != null) {
            for (Map.Entry<String, FlipusResponse$FlipData> entry : flipData.entrySet()) {
                return new Pair<>(entry.getKey(), entry.getValue());
            }
        }
        // Returns a Pair of nulls rather than null, so callers can read first and second without
        // checking the Pair itself.
        return new Pair<>(null, null);
    }
}
