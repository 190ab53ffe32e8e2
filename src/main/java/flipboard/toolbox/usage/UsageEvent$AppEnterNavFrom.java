/*
 * Where an app entry came from: stream, web, widget, notification, share, settings or email.
 */
package flipboard.toolbox.usage;

public enum UsageEvent$AppEnterNavFrom {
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
