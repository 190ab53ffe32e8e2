/*
 * Enum values for an event's category; UsageEventFactory and UsageLogger pass one with an action
 * to UsageEvent.create.
 */
package flipboard.toolbox.usage;

// event_category
public enum UsageEvent$EventCategory {
    nav, //导航(navigation:nav)
    usage, //使用
    events, //事件
    error, //错误(error)
    analytics, //分析
    event, cover, widget, background, error_status, dock, dialog, notification, social, flip_dialog,
    general, item, section, magazine, firstlaunch, push_message, alert, search, app, email, partner, toc
}
