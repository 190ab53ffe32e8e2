/*
 * Values naming which button or item opened a social card.
 */
package flipboard.toolbox.usage;

public enum UsageEvent$SocialCardNavFrom {

    detail_button,
    layout_button,
    layout_item,
}
