package flipboard.toolbox.usage;

import android.support.v4.util.ArrayMap;

import flipboard.toolbox.Recyclable;
import flipboard.toolbox.RecycleBin;

import java.util.List;

//记录一次事件的具体动作,包含了多种可以传递的常量类型.
public class UsageEvent implements Recyclable {
    public static UsageManager sharedUsageManager;
    /**
     * Pool of reusable UsageEvent objects, keyed by class.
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

    // product_type
    public static enum ProductType {
        usage_events,
        click_events,
        partner_events;
    }

    // event_action 具体标识了这是一个什么动作.
    public static enum EventAction {
        display_item, enter, viewed, exit, activated, flip_response_dialog, flip_response_also_flipped_tap, like, unlike, show_default_mag_opts, flip_to_default_mag, subscribe, unsubscribe, show_user_profile, social_card_view, flip, tap_flip, create, add_to_cart, view_cart, schedule_notification, click_notification, share, comment, system_notification, trigger_notification, receive, navigate, follow, unfollow, hint, hint_dismiss, hint_tap, pagebox_tap, show_find_friends, connect_find_friends, follow_all_find_friends, pagebox_display, exit_signup, enter_signup, exit_signin, enter_signin, push_message, open_flipboard, click, long_click, save_image, read_later, invite_contributor, tap_invite_contributor, compose, mute, receive_contributor_invite, accept_contributor_invite, display_page, tap, crash_report, unwanted, timing, login, display, open_helpshift_chat, preload_article_data, use_preloaded_data, share_image_data, tap_create, flap_timer, open_tuner, show_more, show_less
    }
    // event_category
    public static enum EventCategory {
        nav, //导航(navigation:nav)
        usage, //使用
        events, //事件
        error, //错误(error)
        analytics, //分析
        event, cover, widget, background, error_status, dock, dialog, notification, social, flip_dialog
    }

    //放入回收站时回调
    @Override
    public void onAddToBin(RecycleBin bin) {

    }

    //目的就是把这些数据重置为刚刚创建的对象一样
    @Override
    public void onRemoveFromBin(RecycleBin bin) {
        // Reused events must start empty so data from a previous use does not leak into the new
        // event.
        if (event_data != null) {
            event_data.clear();
        } else {
            event_data = new ArrayMap<String, Object>();
        }
        if (properties != null) {
            // Existing properties are re-initialised with the shared manager instead of
            // reallocated.
            properties.init(sharedUsageManager);
        } else {
            properties = new Properties(sharedUsageManager);
        }
    }
    //把事件放回回收站以便复用
    public static void recycle(List<UsageEvent> events) {
        for (int i = 0; i < events.size(); i++) {
            // Callers must not touch these events after recycling, because create may hand them
            // out again.
            recycleBin.put(UsageEvent.class, events.get(i));
        }
    }

    //常用工具方法,提供了几种方式来进行操作
    public static UsageEvent create(UsageEvent.EventAction eventAction, UsageEvent.EventCategory category) {
        // Requires sharedUsageManager to be set first, otherwise this throws NullPointerException.
        return create(eventAction, category, sharedUsageManager.getProductType());
    }

    public static UsageEvent create(UsageEvent.EventAction eventAction, UsageEvent.EventCategory category, UsageEvent.ProductType prodType) {
        // A pooled event has already been reset through onRemoveFromBin.
        UsageEvent ev = recycleBin.obtain(UsageEvent.class, UsageEvent.class);  //优先从回收站中取出可复用的对象
        if (ev == null) {//回收站为空时新建
            ev = new UsageEvent();
            // New events need properties and event_data here, since onRemoveFromBin only runs for
            // pooled objects.
            ev.properties = new Properties(sharedUsageManager);
            ev.event_data = new ArrayMap<String, Object>();
        }


        // Action, category and product type are always overwritten, so stale values from reuse
        // never survive.
        ev.event_action = eventAction;
        ev.event_category = category;
        ev.prod_type = prodType;
        return ev;
    }

    @Deprecated
    private UsageEvent() {
    }

    public Properties properties;
    public ArrayMap<String, Object> event_data;

    public UsageEvent.EventAction event_action;
    public UsageEvent.EventCategory event_category;
    public UsageEvent.ProductType prod_type;

    public UsageEvent set(String key, Object val) {
        if (key != null) {
            // A null value removes the key instead of storing null; a null key is ignored.
            if (val == null) {
                event_data.remove(key);
            } else {
                event_data.put(key, val);
            }
        }
        return this;
    }

    public UsageEvent set(CommonEventData key, Object val) {
        // The enum constant's name is used as the key, e.g. item_id becomes "item_id".
        return set(key.toString(), val);
    }

    public void submit() {
        // Hands the event to the shared manager; sharedUsageManager must be non-null.
        sharedUsageManager.submit(this);
    }

    // common_event_data
    public static enum CommonEventData {
        section_id,                
        item_id,
        item_type,
        duration,
        magazine_list,
        magazine_id,
        magazine_type,
        magazine_name,
        magazine_category,
        magazine_settings,
        sponsored_campaign,
        item_sponsored_campaign,
        partner_id,
        item_partner_id,
        partner_paywall_status,
        partner_paywall_access_level,
        target_id,

        url,
        source,
        type,
        display_style,
        item_density_override,
        method,
        page_num,
        number_items,
        tap_count,
        flip_count,
        time_spent,
        layout_time_spent,
        success,
        nav_from,
        
        server_properties,
        view_count,
        num_items,
        search_term,
        app_list,
    	lat,
    	lon,
    }

    public static enum MethodEventData {

        new_user,
        existing_user,
    }

    public static enum SearchNavFrom {

        topic_picker,
        main_search,
    }

    public static enum SocialCardNavFrom {

        detail_button,
        layout_button,
        layout_item,
    }

    //按行为聚类
    public static enum SocialActionNavFrom {

        layout,
        detail,
        widget,
        other_app,
        link_mode,
        social_card,
        cover_page,
        help,
        conversation,
        notification,
        flip_compose,
        partner_end_card,
    }

    //按照出发路径聚类
    public static enum SectionNavFrom {

        toc,
        search,
        section_item,
        startup,
        simple_content_guide,
        fast_section_switcher,
        content_guide,
        content_guide_brick,
        layout,
        background,
        topic_tag,
        samsung_my_magazine,
        tab,
        first_time_startup,
        notification,
        profile,
        conversation,
    }
    //和具体导航中的数据对应
    public static enum DetailItemNavFrom {

        layout,
        widget,
    }

    public static enum AppEnterNavFrom {
        sstream,
        web,
        widget,
        widget_unactivated,
        push_notification,
        share,
        system_settings,
        reminder_notification,
        flipboard_data_lib,
        facebook_app,
        email,
    }

    //邀请来源
    public static enum InviteFrom {

        magazine_create,
        magazine_cover,
        magazine_menu,
        magazine_contributors,
    }
}
