/*
 * One edition's display name, locale and language, flagged when it is the current edition.
 */
package flipboard.model;

import flipboard.json.JsonModel;

public class ConfigEdition extends JsonModel {
    public String displayName;
    public String locale;
    public String language;

    public boolean currentEdition;
}
