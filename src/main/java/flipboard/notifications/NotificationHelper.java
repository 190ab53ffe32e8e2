/*
 * Keeps a lazily created disk-backed store of notification entries keyed by id, and removes the
 * stored entry when that notification is cancelled. It also turns lists of NotificationMessage
 * into a notification title and per-item lines, and submits usage events when notifications are
 * dropped or shown as a group.
 */
package flipboard.notifications;

import android.content.Context;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.NotificationMessage;
import flipboard.serialization.CacheSerializer;
import flipboard.toolbox.cache.CacheStore;
import flipboard.toolbox.cache.DiskCache;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

import java.io.File;
import java.util.List;

public final class NotificationHelper {

    /**
     * The store is public and is read only through getStore, so assigning a store beforehand makes
     * getStore return it instead of creating a DiskCache.
     */
    public static CacheStore store;

    /**
     * The stored entry is removed before the displayed notification is cancelled; both steps use
     * the same id.
     */
    public static void cancelNotification(Context context, int id) {
        getStore().remove(getStoreKey(id));
        BaseNotification.cancelNotification(context, id);

    }

    public static String getStoreKey(int id) {
        // For example, id 7 gives the key "notification_7", so cancelNotification removes exactly
        // what was stored under that id.
        return "notification_" + id;
    }

    public static CacheStore getStore() {
        // The DiskCache is created in the application cache directory on the first call and reused
        // on every later call.
        if (store == null) {
            File directory = FlipboardApplication.instance.getCacheDir();
            store = new DiskCache(directory, new CacheSerializer());
        }
        return store;
    }


    /**
     * Build a title for notifications that have multiple notification items
     */
    public static String getTitle(Context context, int id, List<NotificationMessage> items) {
        // Any id other than 1, 2 or 5 matches no case, and null is returned.
        String title = null;
        // The grouped titles name the first actors; without one the count is shown instead.
        if (items.size() > 1 && (items.get(0).group.actor == null || (items.size() == 2 && items.get(1).group.actor == null))) {
            // For example, two items where the second has no actor switch to case 5, giving the
            // count-based title.
            id = 5;
        }
        switch (id) {
            case 1: {
                // For ids 1 and 2 the list must be non-empty: size 0 reaches the default case,
                // which reads items.get(0).
                switch (items.size()) {
                    case 1:
                        title = items.get(0).getTitle(context);
                        break;
                    case 2:
                        title = context.getString(R.string.notification_title_followed_two, items.get(0).group.actor.name, items.get(1).group.actor.name);
                        break;
                    default:
                        // The count excludes the named first actor. Three items whose first actor
                        // is "A" pass "A" and 2 to the string.
                        title = context.getString(R.string.notification_title_followed_multiple, items.get(0).group.actor.name, items.size() - 1);
                        break;
                }
                break;
            }
            case 2: {
                switch (items.size()) {
                    case 1:
                        title = items.get(0).getTitle(context);
                        break;
                    case 2:
                        title = context.getString(R.string.notification_title_shared_two, items.get(0).group.actor.name, items.get(1).group.actor.name);
                        break;
                    default:
                        title = context.getString(R.string.notification_title_shared_multiple, items.get(0).group.actor.name, items.size() - 1);
                        break;
                }
                break;
            }
            case 5: {
                switch (items.size()) {
                    case 1:
                        title = items.get(0).getTitle(context);
                        break;
                    default:
                        // Case 5 shows only the item count. Four items pass 4 to
                        // number_new_notifications.
                        title = context.getString(R.string.number_new_notifications, items.size());
                        break;
                }
                break;
            }
        }

        return title;
    }

    public static String[] getLines(Context context, List<NotificationMessage> items) {
        // Produces one row per item, in list order, using each item's own title; an empty list
        // yields an empty array.
        String[] rows = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            rows[i] = items.get(i).getTitle(context);
        }

        return rows;
    }

    public static void logNotShown(String itemType, String pushType, String reason) {
        // The pushType argument is stored in the url field and the reason in type, with method
        // fixed to "dropped".
        UsageEvent.create(UsageEvent$EventAction.system_notification, UsageEvent$EventCategory.push_message)
                .set(UsageEvent$CommonEventData.method, "dropped")
                .set(UsageEvent$CommonEventData.url, pushType)
                .set(UsageEvent$CommonEventData.type, reason)
                .set(UsageEvent$CommonEventData.item_type, itemType)
                .submit();
    }

    public static void logGrouped(int numberItems, String pushType) {
        // Here pushType goes into the type field instead, and the item count is recorded as
        // number_items.
        UsageEvent.create(UsageEvent$EventAction.system_notification, UsageEvent$EventCategory.push_message)
                .set(UsageEvent$CommonEventData.method, "display_group")
                .set(UsageEvent$CommonEventData.number_items, numberItems)
                .set(UsageEvent$CommonEventData.type, pushType)
                .submit();
    }
}
