/*
 * Overrides colorForState so that, once setColors has run, each of the four pressed and checked
 * combinations has its own color and the parent's tint flags are ignored. Before setColors it
 * behaves like FLChameleonImageView. The view is its own click listener and toggles on each click,
 * which re-tints through setChecked.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An icon toggle: each tap flips it between checked and unchecked, and it is tinted with one of
 * four colors for its state (see setColors).
 */
public class FLChameleonToggleButton extends FLChameleonImageView implements View.OnClickListener {
    private int pressedCheckedColor;
    private boolean colorsSet;

    public FLChameleonToggleButton(Context context) {
        super(context);
        // Setting another click listener replaces this one, and taps stop toggling.
        setOnClickListener(this);
    }

    public FLChameleonToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * The colors for unchecked, checked, pressed while unchecked and pressed while checked.
     */
    public void setColors(int defaultColor, int checkedColor, int pressedColor, int pressedCheckedColor) {
        this.defaultColor = defaultColor;
        this.checkedColor = checkedColor;
        this.pressedColor = pressedColor;
        this.pressedCheckedColor = pressedCheckedColor;
        colorsSet = true;
        updateTint();
    }

    @Override
    Integer colorForState(boolean pressed, boolean checked) {
        // Until setColors runs, the parent's flag-based choice applies, and so can return null.
        if (!colorsSet) {
            return super.colorForState(pressed, checked);
        }
        if (pressed) {
            // For example, pressed and checked gives pressedCheckedColor, where the parent would
            // give pressedColor.
            return checked ? pressedCheckedColor : pressedColor;
        }
        return checked ? checkedColor : defaultColor;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }
}
