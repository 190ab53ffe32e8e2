/*
 * Keeps the home screen widgets fed from the user's cover stories section. The singleton's
 * constructor subscribes to the section, to sections resets and to network changes. Section
 * END_UPDATE messages and loadSectionItems results go through updateItems, which picks cached,
 * image-bearing items into a shuffled list. updateWidgets then sends one APPWIDGET_UPDATE
 * broadcast per widget instance. The widget count and the refresh interval in seconds live in the
 * widget_state preferences, and scheduleAlarm drives the periodic AlarmReceiver.
 */
package flipboard.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.SparseIntArray;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.ArticlePreloader;
import flipboard.service.FlipboardManager;
import flipboard.service.HockeyAppCrashListener;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.User;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$AppEnterNavFrom;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

/** Manager for home screen widgets that display Flipboard Cover Stories items. */
public final class FlipboardWidgetManager implements MessageListener {
    static final Log log = Log.getLog("widget");
    static FlipboardWidgetManager instance;

    SparseIntArray itemCounts;
    /**
     * Wall-clock ms of the last loadSectionItems call that got past the uid check.
     */
    long lastUpdateTime;
    /**
     * Compared with the current time in updateWidgets, limiting unforced broadcasts to one per
     * 60,000 ms.
     */
    long lastBroadcastTime;
    /**
     * Set by a section EXCEPTION message and consumed by the next END_UPDATE, which then keeps the
     * previous items.
     */
    boolean sectionError;
    /**
     * When true, the next online message from NetworkManager forces a redraw and clears it.
     */
    boolean waitingForNetwork;
    /**
     * The observed cover stories section; it is replaced on a sections reset.
     */
    Section section;
    final SharedPreferences prefs;
    final Context context;

    /**
     * Synchronized lazy creation, bound to the application context.
     */
    public static synchronized FlipboardWidgetManager getInstance() {
        if (instance == null) {
            instance = new FlipboardWidgetManager(FlipboardApplication.instance);
        }
        return instance;
    }
    /**
     * Items are loaded and the section observed only for a user with a uid, because
     * loadSectionItems rejects anonymous users. The two listeners are registered either way.
     */
    private FlipboardWidgetManager(Context _ctx) {
        context = _ctx;
        prefs = context.getSharedPreferences("widget_state", Context.MODE_PRIVATE);
        items = new ArrayList<>();
        itemCounts = new SparseIntArray();
        // -1 means unknown; a stored count spares an AppWidgetManager query on the first
        // getWidgetCount.
        widgetCount = prefs.getInt("widget_count", -1);
        User user = FlipboardManager.sharedInstance.currentUser;
        section = user.coverStoriesSection;
        if (user.hasUid()) {
            section.addObserver(this);
            loadSectionItems();
        }
        FlipboardManager.sharedInstance.addListener(new FlipboardWidgetManager$1(this));
        NetworkManager.instance.addListener(new FlipboardWidgetManager$2(this));
        // With no interval stored this is 0, so scheduleAlarm cancels instead of starting.
        if (getWidgetCount() > 0) {
            startUpdates();
        }
    }

    /**
     * -1 until counted; afterwards the last count, mirrored in the widget_count preference.
     */
    private int widgetCount = -1;
    public final int getWidgetCount() {
        if (widgetCount == -1) {
            refreshWidgetCount();
        }
        return widgetCount;
    }

    /**
     * Sums the instance ids AppWidgetManager reports for both providers; for example, two small
     * and one medium give 3.
     */
    final void refreshWidgetCount() {
        Class aclass[] = new Class[2];
        aclass[0] = FlipboardWidgetSmall.class;
        aclass[1] = FlipboardWidgetMedium.class;

        int count = 0;
        for (int i = 0; i < 2; i++) {
            Class class1 = aclass[i];
            count += AppWidgetManager.getInstance(context).
                    getAppWidgetIds(new ComponentName(context, class1)).length;
        }

        setWidgetCount(count);
    }

    /**
     * Negative counts become 0, and preferences are written only on a change. A zero count removes
     * the key, so a new manager reads -1 and queries again.
     */
    private void setWidgetCount(int i) {
        if (i < 0) {
            i = 0;
        }
        if (widgetCount != i) {
            widgetCount = i;
            if (i == 0) {
                prefs.edit().remove("widget_count").apply();
                return;
            } else {
                prefs.edit().putInt("widget_count", i).apply();
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Only logged-in users keep a repeating refresh alarm after a sections reset.
     */
    static boolean isBackgroundUpdateAllowed() {
        return FlipboardManager.sharedInstance.currentUser.isLoggedIn();
    }

    /**
     * The anonymous case returns without loading, saving an exception report only when the
     * background executor flag is on.
     */
    public final void loadSectionItems() {
        if (!FlipboardManager.sharedInstance.currentUser.hasUid()) {
            if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                ExceptionHandler.saveException(new IllegalStateException("FlipboardWidgetManager tried to get section items for an anonymous user"),
                        new HockeyAppCrashListener());
            }
            return;
        }
        lastUpdateTime = System.currentTimeMillis();
        section.getItemsObservable().subscribe(new FlipboardWidgetManager$3(this));
    }

    /**
     * Returns -1 when throttled, that is, not forced and the last broadcast was within 60,000 ms.
     * Otherwise it returns the number of broadcasts sent, one per widget instance, and stores that
     * as the widget count.
     */
    public final int updateWidgets(boolean flag) {
        int i = -1;
        // Skip the broadcast if one went out within the last minute, unless forced
        if (flag || lastBroadcastTime < System.currentTimeMillis() - 60000L) {
            i = 0;
            Class aclass[] = new Class[2];
            aclass[0] = FlipboardWidgetSmall.class;
            aclass[1] = FlipboardWidgetMedium.class;
            Class aclass1[] = aclass;
            for (int j = 0; j < 2; j++) {
                Class class1 = aclass1[j];
                int widgetIds[] = AppWidgetManager.getInstance(context).
                        getAppWidgetIds(new ComponentName(context, class1));
                int alen[] = widgetIds;
                for (int k = 0; k < alen.length; k++) {
                    int i1 = alen[k];
                    Intent intent = new Intent(context, class1);
                    // Each broadcast names a single instance in a one-element appWidgetIds array.
                    intent.putExtra("appWidgetIds", new int[] {
                        i1
                    });
                    intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    context.sendBroadcast(intent);
                    i++;
                }

            }

            setWidgetCount(i);
        }
        return i;
    }

    public final synchronized Section getSection() {
        if (section != null) {
            section.loadItems();
        }
        return section;
    }

    /**
     * Widget items from the last updateItems, in shuffled order.
     */
    ArrayList<WidgetImageLoader> items;
    /**
     * Flattens groups recursively into the first list and drops albums, keeping source order.
     */
    private static void collectNonAlbumItems(List<FeedItem> list, List<FeedItem> list1) {
        for (Iterator iterator = list1.iterator(); iterator.hasNext();) {
            FeedItem feeditem = (FeedItem)iterator.next();
            if (feeditem.isGroup()) {
                collectNonAlbumItems(list, feeditem.items);
            } else if (!feeditem.isAlbum()) {
                list.add(feeditem);
            }
        }

    }

    public final boolean hasItems() {
        return !items.isEmpty();
    }

    /**
     * The parameter shadows the section field. Kept items pass the preloader check and are not
     * hidden (when the config enables that), nsfw, imageless or muted for cover stories. They also
     * need an image wider than 200 px with a URL, and must count as cached. A null item list
     * leaves items empty.
     */
    public final synchronized void updateItems(Section section) {
        items.clear();
        itemCounts.clear();
        int i = FlipboardManager.sharedInstance.getConfigSetting().maxNumberWidgetItems;
        ArrayList arraylist = new ArrayList();
        if (section.items != null) {
            collectNonAlbumItems(arraylist, section.items);
            boolean flag = false;
            for (int j = 0; j < arraylist.size() && !flag; j++) {
                FeedItem feeditem1 = (FeedItem)arraylist.get(j);
                if (!ArticlePreloader.isValidItem(feeditem1)) {
                    continue;
                }
                WidgetImageLoader widgetimageloader = new WidgetImageLoader(feeditem1);
                boolean hiddenOnCover = feeditem1.hideOnCover && FlipboardManager.sharedInstance.getConfigSetting().useHideOnCoverForWidget;
                if (hiddenOnCover || feeditem1.nsfw != 0 || feeditem1.getImage() == null) {
                    continue;
                }
                boolean flag1 = false;
                User user = FlipboardManager.sharedInstance.currentUser;
                if (user == null || !user.isItemMuted(widgetimageloader.item, "auth/flipboard/coverstories")) {
                    if (feeditem1.isAlbum() && feeditem1.items != null && !feeditem1.items.isEmpty() && feeditem1.items.get(0).getImage().original_width > 200 && widgetimageloader.imageUrl != null) {
                        flag1 = WidgetImageLoader.isCached(widgetimageloader.imageUrl);
                    } else if (feeditem1.getImage().original_width > 200 && widgetimageloader.imageUrl != null && feeditem1.nsfw == 0) {
                        flag1 = WidgetImageLoader.isCached(widgetimageloader.imageUrl);
                    }
                }
                if (flag1) {
                    items.add(widgetimageloader);
                    // Stops at the config maximum; with a maximum of 5, the fifth accepted item
                    // ends the loop.
                    flag = items.size() >= i;
                }
            }

            Collections.shuffle(items);
        }
    }

    /**
     * Stored in seconds and returned in ms, so 3600 gives 3,600,000; a missing key gives 0.
     */
    public final long getUpdateInterval() {
        return prefs.getInt("widget_updates", 0) * 1000L;
    }

    /**
     * Runs the alarm at the stored interval without storing it, so an interval the user never chose
     * stays unset and the next tap still asks for one.
     */
    public final void startUpdates() {
        scheduleAlarm(getUpdateInterval(), false);
    }

    /**
     * Replaces the repeating AlarmReceiver alarm with an interval of l ms, or cancels it when l is
     * 0 or negative. With flag set, the interval is saved in seconds (3,600,000 ms saves 3600), or
     * the key is removed when l is negative.
     */
    public final void scheduleAlarm(long l, boolean flag) {
        AlarmManager alarmmanager = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FlipboardWidgetManager$AlarmReceiver.class);
        intent.setAction("widget_alarm_update");
        // A fixed request code and an identical intent make every call address the same alarm.
        PendingIntent pendingintent = PendingIntent.getBroadcast(context, 8276, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (l > 0L) {
            // Type 3 is the non-waking elapsed-realtime clock; the first run comes one interval
            // from now.
            alarmmanager.setInexactRepeating(3, SystemClock.elapsedRealtime() + l, l, pendingintent);
        } else {
            alarmmanager.cancel(pendingintent);
        }
        if (flag) {
            if (l >= 0L) {
                prefs.edit().putInt("widget_updates", (int)(l / 1000L)).apply();
            } else {
                prefs.edit().remove("widget_updates").apply();
            }
        }
    }

    /**
     * Sets the navigation source by whether this is the first launch in the home feed. It submits
     * a widget tap event with the widget type, tap method, section and item ids, plus partner id
     * and source URL when an item is given. Afterwards it strips the widget extras from the
     * intent.
     */
    public static void logWidgetTap(Intent intent, String s, String s1, FeedItem feeditem) {
        if (BundledHomeFeedOnboarding.isFirstLaunchInHomeFeed()) {
            FlipboardManager.sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.widget_unactivated;
        } else {
            FlipboardManager.sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.widget;
        }
        UsageEvent event = UsageEvent.create(UsageEvent$EventAction.tap, UsageEvent$EventCategory.widget).
                set(UsageEvent$CommonEventData.type, intent.getStringExtra(FlipboardWidget.extraWidgetType)).
                set(UsageEvent$CommonEventData.method, intent.getStringExtra(FlipboardWidget.extraWidgetTapType)).
                set(UsageEvent$CommonEventData.section_id, s).
                set(UsageEvent$CommonEventData.item_id, s1);
        if (feeditem != null) {
            event.set(UsageEvent$CommonEventData.item_partner_id, feeditem.partnerID);
            event.set(UsageEvent$CommonEventData.url, feeditem.sourceURL);
        }
        event.submit();
        intent.removeExtra("launch_from");
        intent.removeExtra(FlipboardWidget.extraWidgetType);
        intent.removeExtra(FlipboardWidget.extraWidgetTapType);
        intent.removeExtra("extra_opened_from_widget");
    }

    /**
     * Only messages about the current section count. After an EXCEPTION, the next END_UPDATE keeps
     * the old items; otherwise END_UPDATE rebuilds them when the section has any. Either way,
     * END_UPDATE forces a redraw.
     */
    @Override
    public final void onMessage(Object obj, Object obj1, Object obj2) {
        Section section1 = (Section)obj;
        Section$Message section_message = (Section$Message)obj1;
        if (section1 == section && section_message == Section$Message.EXCEPTION) {
            sectionError = true;
        }
        if (section1 == section && section_message == Section$Message.END_UPDATE) {
            if (sectionError) {
                sectionError = false;
            } else if (section1.hasItems()) {
                updateItems(section1);
            }
            updateWidgets(true);
        }
    }
}
