/*
 * First-launch config: default sections, topic-picker defaults and sections offered for choosing.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

public class ConfigFirstLaunch extends JsonModel {
    public List<FirstRunSection> DefaultSections;
    public List<FirstRunSection> TopicPickerDefaultSections;
    public List<FirstRunSection> SectionsToChooseFrom;
}
