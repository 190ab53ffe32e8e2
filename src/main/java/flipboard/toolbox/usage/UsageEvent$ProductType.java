/*
 * Kinds of product an event stream reports as; UsageLogger answers usage_events.
 */
package flipboard.toolbox.usage;

// product_type
public enum UsageEvent$ProductType {
    usage_events,
    click_events,
    partner_events,
    notification;
}
