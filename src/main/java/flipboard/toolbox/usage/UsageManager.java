/*
 * Interface an event sink implements; UsageLogger takes submitted events in batches and fills the
 * properties every event shares.
 */
package flipboard.toolbox.usage;

/**
 * Takes submitted usage events and supplies what every event carries.
 */
public interface UsageManager {
    UsageEvent$ProductType getProductType();

    void submit(UsageEvent event);

    /**
     * Sets the properties common to every event: who, on what device and app, in which session.
     */
    void fillProperties(Properties properties);
}
