/*
 * Whether a detail item was reached from a layout or a widget.
 */
package flipboard.toolbox.usage;

//和具体导航中的数据对应
public enum UsageEvent$DetailItemNavFrom {

    layout,
    widget,
}
