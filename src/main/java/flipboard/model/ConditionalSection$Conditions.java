/*
 * Lists of brands, devices, locales and manufacturers used as conditions for a section.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

public class ConditionalSection$Conditions extends JsonModel {
    public List<String> brands;
    public List<String> devices;
    public List<String> locales;
    public List<String> manufacturers;
}
