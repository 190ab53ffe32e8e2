/*
 * Enum values naming where in a magazine's screens an invite started.
 */
package flipboard.toolbox.usage;

//邀请来源
public enum UsageEvent$InviteFrom {

    magazine_create,
    magazine_cover,
    magazine_menu,
    magazine_contributors,
}
