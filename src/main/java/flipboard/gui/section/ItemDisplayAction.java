/*
 * Takes a list of feed items and submits one display_item usage event for each non-null item,
 * tagged with the page's section and partner, the item's own fields, and a source object. Each
 * logged item also bumps the page's shared display counter when one was set. An item that is a
 * rate-me prompt also logs an alert entry event and stores how many times that prompt has now been
 * shown.
 */
package flipboard.gui.section;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

import java.util.List;

final class ItemDisplayAction implements rx.functions.Action1 {
    final SectionPage page;

    ItemDisplayAction(SectionPage page) {
        this.page = page;
    }

    @Override
    public final void call(Object items) {
        // The argument is the list built by toList in the page's stable-state handler, and the
        // unchecked cast depends on that.
        for (FeedItem item : (List<FeedItem>)items) {
            if (item != null) {
                FeedItem primitive = item.getPrimaryItem();
                // The id and service recorded under source come from the primary item's original,
                // not from the item itself.
                FeedItem sourceItem = primitive.getOriginal();
                if (sourceItem == primitive) {
                    sourceItem = primitive;
                }

                FLObject source = new FLObject();
                source.set("id", sourceItem.id);
                source.set("serviceId", sourceItem.service);
                UsageEvent.create(UsageEvent$EventAction.display_item, UsageEvent$EventCategory.section)
                        .set(UsageEvent$CommonEventData.section_id, page.section.tocSection.remoteid)
                        .set(UsageEvent$CommonEventData.partner_id, page.section.meta.partnerId)
                        .set(UsageEvent$CommonEventData.server_properties, item.getAdditionalUsage())
                        .set(UsageEvent$CommonEventData.item_type, item.type)
                        .set(UsageEvent$CommonEventData.item_id, item.id)
                        .set(UsageEvent$CommonEventData.url, item.sourceURL)
                        .set(UsageEvent$CommonEventData.item_partner_id, item.getPartnerID())
                        .set(UsageEvent$CommonEventData.source, source)
                        .submit();
                // The counter is optional and stays null unless setItemDisplayedCounter was called
                // on the page.
                if (page.itemDisplayedCounter != null) {
                    page.itemDisplayedCounter.incrementAndGet();
                }
                if(item.isRateMe()) {
                    // The stored count defaults to 0, so the first prompt shown logs and stores 1,
                    // and the next one logs and stores 2.
                    int count = FlipboardManager.sharedInstance.prefs.getInt("rate_me_shown_count", 0);
                    count ++;
                    UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.alert)
                            .set(UsageEvent$CommonEventData.type, "rate_app")
                            .set(UsageEvent$CommonEventData.number_items, count)
                            .submit();
                    FlipboardManager.sharedInstance.prefs.edit().putInt("rate_me_shown_count", count).apply();
                }
            }
        }
    }
}
