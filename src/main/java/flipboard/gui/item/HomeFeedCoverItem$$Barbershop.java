/*
 * Applies XML style attributes to a HomeFeedCoverItem: every target passed to style is recorded in
 * a weak set that hasStyled checks, and when attributes are given, index 0 of the styled array
 * sets fillImage.
 */
package flipboard.gui.item;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class HomeFeedCoverItem$$Barbershop<T extends HomeFeedCoverItem> implements Barber.IBarbershop<T> {
    protected WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T target, AttributeSet attrs, int[] set, int defStyleAttr, int defStyleRes) {
        lastStyledTargets.add(target);
        if (attrs == null) return;
        TypedArray array = target.getContext().obtainStyledAttributes(attrs, set, defStyleAttr, defStyleRes);
        // An absent attribute leaves fillImage at its current value.
        if (array.hasValue(0)) target.fillImage = array.getBoolean(0, false);
        array.recycle();
    }

    protected boolean hasStyled(T object) {
        return lastStyledTargets.contains(object);
    }
}
