/*
 * Holds the service configs read from the services file, keeping read-later services in their own
 * list.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

/**
 * The services config file: every service the app knows, the read-later services apart.
 */
public class ConfigServices extends JsonModel {
    public List<ConfigService> services;
    public List<ConfigService> readLaterServices;
}
