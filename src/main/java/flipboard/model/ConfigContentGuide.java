/*
 * Content guide config: a list of folders plus the available editions.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

public class ConfigContentGuide extends JsonModel {
    public List<ConfigFolder> sections;

    public List<ConfigEdition> editions;
}
