/*
 * Builds analytics events as pooled objects. create takes a UsageEvent from a shared RecycleBin or
 * makes a new one, then stamps the action, category and product type. Callers add key-value data
 * with set, and submit hands the event to the static sharedUsageManager. recycle puts events back
 * into the pool, and onRemoveFromBin clears the data map and re-initialises properties so a reused
 * event starts empty.
 */
package flipboard.toolbox.usage;

import android.support.v4.util.ArrayMap;

import flipboard.toolbox.Recyclable;
import flipboard.toolbox.RecycleBin;

import java.util.List;

//记录一次事件的具体动作,包含了多种可以传递的常量类型.
public class UsageEvent implements Recyclable {
    /**
     * Static and shared by every event; it must be assigned before the two-argument create or
     * submit is called, because both call methods on it.
     */
    public static UsageManager sharedUsageManager;
    /**
     * One pool shared by all events; obtain and put both use UsageEvent.class as the key.
     */
    private static RecycleBin<Class> recycleBin = new RecycleBin<Class>(1, 15);

    // event_source

    public static final String SOURCE_NOTIFICATION = "pushNotification";
    public static final String SOURCE_SINGLE_ITEM_BACK = "single_item_back";
    public static final String SOURCE_EMAIL = "email";

    public static final String NAV_FROM_PUSH_NOTIFICATION = "push_notification";

    // nav_from 有关不同的的跳转目的,只是给了一些静态常量来进行描述
    public static final String NAV_FROM_SEARCH = "search";
    public static final String NAV_FROM_FLIP_FEED = "flip_feed";
    public static final String NAV_FROM_TOPIC_PICKER = "topic_picker";
    public static final String NAV_FROM_APP_LINK = "app_link";
    public static final String NAV_FROM_TOC_ALL = "toc_all";
    public static final String NAV_FROM_TOC_TOPICS = "toc_topics";
    public static final String NAV_FROM_BRIEFING = "briefing";
    public static final String NAV_FROM_BRIEFING_DEFAULT = "briefing_default";
    public static final String NAV_FROM_SSTREAM_DEFAULT = "sstream_default";
    public static final String NAV_FROM_DEFAULT_TOC = "default_toc";

    public static final String NAV_FROM_PROFILE = "profile";
    public static final String NAV_FROM_FOLLOWERS_LIST = "followers_list";
    public static final String NAV_FROM_SELF_FOLLOWERS_LIST = "self_followers_list";
    public static final String NAV_FROM_FIND_FRIENDS_CONTACTS = "find_friends_contacts";
    public static final String NAV_FROM_FIND_FRIENDS_FACEBOOK = "find_friends_facebook";
    public static final String NAV_FROM_FIND_FRIENDS_TWITTER = "find_friends_twitter";
    public static final String NAV_FROM_FIND_FRIENDS_GOOGLEPLUS = "find_friends_googleplus";
    public static final String NAV_FROM_FIND_FRIENDS_WEIBO = "find_friends_weibo";
    public static final String NAV_FROM_FIND_FRIENDS_FLIPBOARD = "find_friends_flipboard";
    public static final String NAV_FROM_FIND_FRIENDS = "find_friends";
    public static final String NAV_FROM_SETTINGS = "settings";
    public static final String NAV_FROM_FIRST_LAUNCH = "first_launch";
    // Notification Type
    public static final String NAV_FROM_NOTIFICATION_LIST = "notification_list";
    public static final String NAV_FROM_MAGAZINE_CREATE = "magazine_create";
    public static final String NAV_FROM_MAGAZINE_CONTRIBUTORS = "magazine_contributors";
    public static final String NAV_FROM_USER_PROFILE_LAYOUT = "user_profile_layout";
    public static final String NAV_FROM_INVITE = "invite";
    public static final String NAV_FROM_SOCIAL_LOGIN = "social_login";
    public static final String NAV_FROM_PAGEBOX = "pagebox";
    public static final String NAV_FROM_SOCIAL_CARD_VIEW = "social_card_view";
    public static final String NAV_FROM_GROUP_EDU = "group_edu";

    //放入回收站时回调
    @Override
    public void onAddToBin(RecycleBin bin) {

    }

    //目的就是把这些数据重置为刚刚创建的对象一样
    @Override
    public void onRemoveFromBin(RecycleBin bin) {
        // Reuses the existing map instead of allocating a new one; clearing drops every key that a
        // previous use of this event set.
        if (event_data != null) {
            event_data.clear();
        } else {
            // Covers an event that never had a data map, so set can always write into event_data
            // afterwards.
            event_data = new ArrayMap<String, Object>();
        }
        if (properties != null) {
            // Existing properties are re-initialised with the sharedUsageManager current at this
            // point, not the one in place when the event was first built.
            properties.init(sharedUsageManager);
        } else {
            properties = new Properties(sharedUsageManager);
        }
    }
    //把事件放回回收站以便复用
    public static void recycle(List<UsageEvent> events) {
        // The list itself is left unchanged, but its events now sit in the bin, so a later create
        // may hand any of them out again.
        for (int i = 0; i < events.size(); i++) {
            recycleBin.put(UsageEvent.class, events.get(i));
        }
    }

    //常用工具方法,提供了几种方式来进行操作
    public static UsageEvent create(UsageEvent$EventAction eventAction, UsageEvent$EventCategory category) {
        // Takes the product type from sharedUsageManager, so that field must already be set.
        return create(eventAction, category, sharedUsageManager.getProductType());
    }

    public static UsageEvent create(UsageEvent$EventAction eventAction, UsageEvent$EventCategory category, UsageEvent$ProductType prodType) {
        // Looks up a pooled event under the UsageEvent.class key.
        UsageEvent ev = recycleBin.obtain(UsageEvent.class, UsageEvent.class);  //优先从回收站中取出可复用的对象
        // A fresh event needs both its properties and its data map built here, because set writes
        // into event_data without a null check.
        if (ev == null) {//回收站为空时新建
            ev = new UsageEvent();
            ev.properties = new Properties(sharedUsageManager);
            ev.event_data = new ArrayMap<String, Object>();
        }

        // All three fields are overwritten on every create, so a pooled event never keeps its old
        // action, category or product type.
        ev.event_action = eventAction;
        ev.event_category = category;
        ev.prod_type = prodType;
        return ev;
    }

    /**
     * Private, so events can only come from create, which sets up properties and event_data.
     */
    @Deprecated
    private UsageEvent() {
    }

    public Properties properties;
    public ArrayMap<String, Object> event_data;

    public UsageEvent$EventAction event_action;
    public UsageEvent$EventCategory event_category;
    public UsageEvent$ProductType prod_type;

    /**
     * A null key is ignored, and a null value removes the key. Because it returns this, calls
     * chain: ev.set("a", 1).set("b", null) stores a and clears any earlier b.
     */
    public UsageEvent set(String key, Object val) {
        if (key != null) {
            if (val == null) {
                event_data.remove(key);
            } else {
                event_data.put(key, val);
            }
        }
        return this;
    }

    public UsageEvent set(UsageEvent$CommonEventData key, Object val) {
        // The enum's toString becomes the key. A null key throws here instead of being ignored as
        // in the String overload.
        return set(key.toString(), val);
    }

    public void submit() {
        // Nothing here recycles the event; recycle must be called separately to return it to the
        // pool.
        sharedUsageManager.submit(this);
    }
}
