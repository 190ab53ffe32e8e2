/*
 * Accepts only non-empty titles shorter than 140 characters. For example, a 139-character title
 * passes, while a 140-character one fails and EditDialogCallback shakes the field.
 */
package flipboard.activities;

import com.rengwuxian.materialedittext.validation.METValidator;

final class MagazineTitleValidator extends METValidator {
    final EditMagazineFragment editFragment;

    MagazineTitleValidator(EditMagazineFragment editMagazineFragment, String s) {
        super(s);
        editFragment = editMagazineFragment;
    }

    @Override
    public final boolean isValid(CharSequence charSequence, boolean isEmpty) {
        return !isEmpty && charSequence.length() < 140;
    }
}
