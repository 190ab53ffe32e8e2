/*
 * Two plain constants with no fields or behavior of their own.
 */
package flipboard.gui;

/**
 * How an FLImageView fits its image: FILL crops it to cover the view, FIT shows all of it.
 */
public enum FLImageView$Align {
    FILL,
    FIT
}
