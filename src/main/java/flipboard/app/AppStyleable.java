/*
 * Holds one int array of attribute ids per custom view, and the doc comment above each array maps
 * its positions to names. A view reads entry i of its array at index i of the TypedArray, so
 * reordering an array changes what every index returns, and its comment must move with it.
 * Framework ids from android.R.attr are smaller than the app's own R.attr ids, which is why
 * FLStaticTextView lists every framework attribute first and its own typeface last. Appending a
 * framework attribute after typeface would break the ascending order.
 */
package flipboard.app;

/**
 * The attribute sets the app's views read with obtainStyledAttributes, each listed in the order of
 * the indexes the views read (res/values/attrs.xml declares them in that order, so the ids ascend
 * as obtainStyledAttributes requires).
 */
public final class AppStyleable {
    /** 0 inverted, 1 navGrayIcons, 2 homeAsUp, 3 showLogo, 4 dividerEnabled, 5 dividerColor, 6 dividerInset, 7 toolbarTitle, 8 styleFlags */
    public static final int[] FLToolbar = {
            R.attr.inverted, R.attr.navGrayIcons, R.attr.homeAsUp, R.attr.showLogo, R.attr.dividerEnabled,
            R.attr.dividerColor, R.attr.dividerInset, R.attr.toolbarTitle, R.attr.styleFlags};
    /** 0 widthFraction, 1 heightFraction, 2 pageMargin, 3 showIndicator */
    public static final int[] CarouselView = {R.attr.widthFraction, R.attr.heightFraction, R.attr.pageMargin, R.attr.showIndicator};
    /** 0 placeholder, 1 recycle, 2 fade, 3 align, 4 clipRound */
    public static final int[] FLImageView = {R.attr.placeholder, R.attr.recycle, R.attr.fade, R.attr.align, R.attr.clipRound};
    /** 0 typeface */
    public static final int[] FLTextView = {R.attr.typeface};
    /** 0 showClearIcon */
    public static final int[] FLEditText = {R.attr.showClearIcon};
    /** 0 fillImage */
    public static final int[] HomeFeedCoverItem = {R.attr.fillImage};
    /** 0 autoPlay, 1 cropToFit, 2 looping, 3 muted */
    public static final int[] FLFlippableVideoView = {R.attr.autoPlay, R.attr.cropToFit, R.attr.looping, R.attr.muted};
    /** 0 aspectRatio, 1 maxHeight, 2 maxWidth */
    public static final int[] FixedAspectRatioFrameLayout = {R.attr.aspectRatio, R.attr.maxHeight, R.attr.maxWidth};
    /**
     * 0 textSize, 1 textColor, 2 ellipsize, 3 gravity, 4 padding, 5 paddingLeft, 6 paddingTop,
     * 7 paddingRight, 8 paddingBottom, 9 text, 10 maxLines, 11 lines, 12 minLines, 13 singleLine,
     * 14 includeFontPadding, 15 shadowColor, 16 shadowDx, 17 shadowDy, 18 shadowRadius,
     * 19 lineSpacingExtra, 20 typeface
     */
    public static final int[] FLStaticTextView = {
            android.R.attr.textSize, android.R.attr.textColor, android.R.attr.ellipsize, android.R.attr.gravity,
            android.R.attr.padding, android.R.attr.paddingLeft, android.R.attr.paddingTop, android.R.attr.paddingRight,
            android.R.attr.paddingBottom, android.R.attr.text, android.R.attr.maxLines, android.R.attr.lines,
            android.R.attr.minLines, android.R.attr.singleLine, android.R.attr.includeFontPadding,
            android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy, android.R.attr.shadowRadius,
            android.R.attr.lineSpacingExtra, R.attr.typeface};

    /**
     * Only static arrays live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private AppStyleable() {
    }
}
