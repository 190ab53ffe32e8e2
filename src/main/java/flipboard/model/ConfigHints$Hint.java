/*
 * Describes one hint from config: targeting filters, timing, pulse appearance and conditions.
 * titleKey and subtitleKey hold keys, not text. title() and subtitle() resolve them through the
 * shared FlipboardManager instance, so that instance must already exist.
 */
package flipboard.model;

import flipboard.json.JsonModel;
import flipboard.service.FlipboardManager;

import java.util.List;

public class ConfigHints$Hint extends JsonModel {
    public static final String TYPE_PULSE = String.valueOf("pulse");

    public String id;
    public String titleKey;
    public String subtitleKey;

    public String type;

    /**
     * Defaults to true when the JSON omits it.
     */
    public boolean enabled = true;

    public List<String> languages;

    public List<String> locales;
    public List<String> idioms;

    /**
     * Both version bounds default to -1 when config omits them.
     */
    public int minVersion = -1;
    public int maxVersion = -1;

    public float presentationDelay;
    /**
     * Defaults to 8 when config omits it.
     */
    public float duration = 8f;
    public boolean modal;
    public boolean ignoresGlobalCaps;

    public List<ConfigHints$Condition> conditions;
    public List<ConfigHints$Condition> inclusionConditions;

    public float backgroundOpacity;

    public String tag;
    public List<String> tags;

    /**
     * Pulse defaults of 0.7 opacity, 90 size and 40 bubble distance apply when config omits them.
     */
    public float pulseOpacity = 0.7f;
    public float pulseSize = 90.0f;
    public float bubbleDistance = 40.0f;
    public boolean hidePulse;
    public String url;

    public ConfigHints$Hint() {
    }

    public String title() {
        return FlipboardManager.sharedInstance.getDynamicString(this.titleKey);
    }

    public String subtitle() {
        return FlipboardManager.sharedInstance.getDynamicString(this.subtitleKey);
    }

}
