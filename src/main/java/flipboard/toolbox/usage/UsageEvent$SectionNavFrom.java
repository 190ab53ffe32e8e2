/*
 * Values naming the screen or path from which a section was opened, for a usage event's navigation
 * data.
 */
package flipboard.toolbox.usage;

//按照出发路径聚类
public enum UsageEvent$SectionNavFrom {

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
