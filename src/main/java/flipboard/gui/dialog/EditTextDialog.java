/*
 * A BaseDialogFragment whose custom view is an inflated edit-text layout. onCreateDialog inflates
 * that layout and lets the parent build the dialog around it. It then applies the optional input
 * type, character and line limits, hint, starting text and validators. The field reference lives
 * from dialog creation until the view is destroyed.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.app.R;
import flipboard.gui.FLEditText;

import java.util.ArrayList;
import java.util.List;

public final class EditTextDialog extends BaseDialogFragment {
    /**
     * Valid only between onCreateDialog and onDestroyView, and null otherwise.
     */
    public FLEditText editText = null;

    //for setting up edit text
    public int inputType = -1;
    public int maxCharacters = -1;
    public boolean singleLine = false;
    public CharSequence text = null;
    public CharSequence hint = null;
    /**
     * Each validator is added to the field; an empty list adds none.
     */
    public List<METValidator> validators = new ArrayList<>();
    public int maxLines = -1;

    public EditTextDialog() {
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom view must be set before super.onCreateDialog runs, because
        // BaseDialogFragment hands customView to the builder there.
        this.customView = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        this.editText = (FLEditText) customView.findViewById(R.id.edit_text);

        // The cast holds because the parent returns the builder's create result, which is a
        // CenteredDialog.
        CenteredDialog dialog = (CenteredDialog) super.onCreateDialog(savedInstanceState);

        if (inputType != -1) {
            editText.setRawInputType(inputType);
        }

        if (maxCharacters != -1) {
            editText.setMaxCharacters(maxCharacters);
        }

        editText.setSingleLine(singleLine);
        if (hint != null) {
            editText.setHint(hint);
        }
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the preset text; for example, a five-character text puts it at
            // position 5.
            editText.setSelection(text.length());
        }
        if (!validators.isEmpty()) {
            for (METValidator validator : validators) {
                editText.addValidator(validator);
            }
        }
        if (maxLines != -1) {
            editText.setMaxLines(maxLines);
        }

        return dialog;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Drops the field reference so the retained fragment does not keep the old view.
        editText = null;
    }
}
