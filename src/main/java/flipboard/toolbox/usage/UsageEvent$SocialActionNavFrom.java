/*
 * Where a social action started; UsageEventFactory and HelpshiftHelper put one in an event's
 * nav_from.
 */
package flipboard.toolbox.usage;

//按行为聚类
public enum UsageEvent$SocialActionNavFrom {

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
