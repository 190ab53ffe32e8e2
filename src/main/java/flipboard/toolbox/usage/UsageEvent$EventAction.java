/*
 * Enumerates the kinds of action a usage event can report, from item display and flips through
 * sign-in, notifications, sharing and crash reports to timing. The order carries no meaning in the
 * code shown, but ordinal() and values() depend on it, so new actions are safest appended at the
 * end.
 */
package flipboard.toolbox.usage;

// event_action 具体标识了这是一个什么动作.
public enum UsageEvent$EventAction {
    display_item, enter, viewed, exit, activated, flip_response_dialog, flip_response_also_flipped_tap, like, unlike, show_default_mag_opts, flip_to_default_mag, subscribe, unsubscribe, show_user_profile, social_card_view, flip, tap_flip, create, add_to_cart, view_cart, schedule_notification, click_notification, share, comment, system_notification, trigger_notification, receive, navigate, follow, unfollow, hint, hint_dismiss, hint_tap, pagebox_tap, show_find_friends, connect_find_friends, follow_all_find_friends, pagebox_display, exit_signup, enter_signup, exit_signin, enter_signin, push_message, open_flipboard, click, long_click, save_image, read_later, invite_contributor, tap_invite_contributor, compose, mute, receive_contributor_invite, accept_contributor_invite, display_page, tap, crash_report, unwanted, timing, login, display, open_helpshift_chat, preload_article_data, use_preloaded_data, share_image_data, tap_create, flap_timer, open_tuner, show_more, show_less
}
