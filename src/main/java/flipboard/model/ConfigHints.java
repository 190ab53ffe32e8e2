/*
 * Hint config: per-session frequency cap, time between hints and the list of hints.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

public class ConfigHints extends JsonModel {
    public float hintsPerSessionFrequencyCap;
    public float hintSeparationTimeInterval;
    public List<ConfigHints$Hint> hints;
}
