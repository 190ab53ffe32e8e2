/*
 * Four widget size classes, declared smallest first.
 */
package flipboard.widget;

/**
 * The layout size a placed widget gets, from its reported minimum width and height.
 */
public enum FlipboardWidget$FLWidgetSize {
    Small,
    Medium,
    MedLarge,
    Large
}
