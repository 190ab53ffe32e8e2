/*
 * Tracks a checked flag itself and adds android's state_checked to the drawable state while it is
 * set. Every state change re-tints through updateTint. The color comes from colorForState, which
 * subclasses override; pressed wins over checked, which wins over default. SRC_IN keeps the icon's
 * alpha shape but paints it in the single color.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An icon that takes the color of its state: defaultColor normally, checkedColor while checked
 * and pressedColor while pressed, each only while its tint flag is on. With no flag on for the
 * state, the icon keeps its own colors.
 */
public class FLChameleonImageView extends ImageView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * These are public fields, so a color or flag set directly takes effect only at the next
     * updateTint.
     */
    public int defaultColor;
    public int checkedColor;
    public int pressedColor;
    public boolean tintDefault;
    public boolean tintChecked;
    public boolean tintPressed;
    private boolean checked;

    public FLChameleonImageView(Context context) {
        super(context);
    }

    public FLChameleonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLChameleonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultColorResource(int colorRes) {
        defaultColor = getResources().getColor(colorRes);
        // Only the default tint is switched on; the checked and pressed flags stay as they were.
        tintDefault = true;
        updateTint();
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // refreshDrawableState runs only on a real change, and it ends in
            // drawableStateChanged, which also tints.
            refreshDrawableState();
        }
        // Runs even when the flag is unchanged, so a repeated setChecked applies colors set since.
        updateTint();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, so mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTint();
    }

    /**
     * Applies the color of the current state to the icon.
     */
    public void updateTint() {
        // For example, pressed and checked with tintPressed off and tintChecked on gives
        // checkedColor.
        Integer color = colorForState(isPressed(), checked);
        if (color != null) {
            setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }

    /**
     * The color for a state, or null to leave the icon untinted.
     */
    Integer colorForState(boolean pressed, boolean checked) {
        if (pressed && tintPressed) {
            return pressedColor;
        } else if (checked && tintChecked) {
            return checkedColor;
        } else if (tintDefault) {
            return defaultColor;
        }
        return null;
    }
}
