/*
 * Builds usage events about a feed item, a shared link or a flip tap, filling the common fields
 * from the section and item. The returned event is not submitted, so callers add their own fields
 * and then submit. All five-argument methods lead to the one five-argument create, so a field
 * added there reaches every item and link event.
 */
package flipboard.usage;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;

/**
 * Builds the usage events about an item or a link in a section; callers add what else they know
 * and submit.
 */
public final class UsageEventFactory {
    private UsageEventFactory() {
    }

    /**
     * An event about the item in the section, with the service it went to as target (or null).
     */
    public static UsageEvent create(UsageEvent$EventCategory category, UsageEvent$EventAction action, Section section, FeedItem item, String service) {
        UsageEvent event = UsageEvent.create(action, category);
        // section_id comes from the section's tocSection, so a section without one yields an event
        // with no section_id.
        if (section != null && section.tocSection != null) {
            event.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
        }
        // With a null item, as createLinkEvent passes, no item fields are set and url is left to
        // the caller.
        if (item != null) {
            event.set(UsageEvent$CommonEventData.item_id, item.id);
            event.set(UsageEvent$CommonEventData.item_type, item.type);
            event.set(UsageEvent$CommonEventData.item_partner_id, item.partnerID);
            event.set(UsageEvent$CommonEventData.url, item.sourceURL);
        }
        // target_id is always passed, null included; set returns a UsageEvent, which is why the
        // call can be returned directly.
        return event.set(UsageEvent$CommonEventData.target_id, service);
    }

    /**
     * Delegates unchanged to create, as do createItemEvent and event below.
     */
    public static UsageEvent createEvent(UsageEvent$EventCategory category, UsageEvent$EventAction action, Section section, FeedItem item, String service) {
        return create(category, action, section, item, service);
    }

    public static UsageEvent createItemEvent(UsageEvent$EventCategory category, UsageEvent$EventAction action, Section section, FeedItem item, String service) {
        return create(category, action, section, item, service);
    }

    public static UsageEvent event(UsageEvent$EventCategory category, UsageEvent$EventAction action, Section section, FeedItem item, String service) {
        return create(category, action, section, item, service);
    }

    /**
     * An event about a link shared from the section.
     */
    public static UsageEvent createLinkEvent(UsageEvent$EventCategory category, UsageEvent$EventAction action, Section section, String url, String service) {
        // The item-less event then gets url set to the shared link.
        return create(category, action, section, null, service).set(UsageEvent$CommonEventData.url, url);
    }

    /**
     * The tap that opens the flip-into-magazine sheet, with where it came from.
     */
    public static UsageEvent create(UsageEvent$SocialActionNavFrom navFrom) {
        // Category item and action tap_flip are fixed; only nav_from varies between calls.
        return UsageEvent.create(UsageEvent$EventAction.tap_flip, UsageEvent$EventCategory.item).set(UsageEvent$CommonEventData.nav_from, navFrom);
    }

    /**
     * The same tap_flip event as create(navFrom), under a share name.
     */
    public static UsageEvent createShareEvent(UsageEvent$SocialActionNavFrom navFrom) {
        return create(navFrom);
    }
}
