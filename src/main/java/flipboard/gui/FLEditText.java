/*
 * Every constructor runs init. It reads the clear-button flag at index 0 of the FLEditText
 * styleable and applies FlipboardManager's normal typeface. isValid combines MaterialEditText's
 * validators with its character count limits. validate(false) checks the same validators quietly
 * by calling each one itself.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.app.AppStyleable;
import flipboard.service.FlipboardManager;

/**
 * A MaterialEditText in the app's typeface. showClearIcon adds the clear button.
 */
public class FLEditText extends MaterialEditText {

    public FLEditText(Context context) {
        super(context);
        init(context, null);
    }

    public FLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FLEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppStyleable.FLEditText);
            // With the attribute absent, no clear button is shown.
            setShowClearButton(a.getBoolean(0, false));
            a.recycle();
        }
        // Skipped in the layout editor, where the shared FlipboardManager is not available.
        if (!isInEditMode()) {
            setTypeface(FlipboardManager.sharedInstance.normalTypeface);
        }
    }

    /**
     * Whether the text passes every validator and fits the maximum length; a failing validator
     * shows its error under the field.
     */
    public boolean isValid() {
        // validate() is skipped when there are no validators, so no error can appear then.
        boolean valid = !hasValidators() || validate();
        // && short-circuits, so the length check runs only once the validators have passed.
        return valid && isCharactersCountValid();
    }

    /**
     * Runs the validators as validate() does; the first failing one's error is shown only when
     * showError is true.
     */
    public boolean validate(boolean showError) {
        // Both of these cases are left to MaterialEditText's validate().
        if (showError || !hasValidators()) {
            return validate();
        }
        CharSequence text = getText();
        for (METValidator validator : getValidators()) {
            // The second argument tells the validator whether the text is empty. The loop stops at
            // the first failure, as validate() does, but leaves any error already shown untouched.
            if (!validator.isValid(text, text.length() == 0)) {
                return false;
            }
        }
        return true;
    }
}
