/*
 * A clickable text span carrying an int that the constructor sets and setValue replaces;
 * subclasses supply onClick and read value.
 */
package flipboard.util;

import android.text.style.ClickableSpan;

public abstract class SettableClickableSpan extends ClickableSpan implements IntSettable {

    int value;

    public SettableClickableSpan(int value) {
        this.value = value;
    }

    @Override
    public final void setValue(int value) {
        this.value = value;
    }

}
