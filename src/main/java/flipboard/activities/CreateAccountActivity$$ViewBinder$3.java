/*
 * Focus listener that the view binder attaches to the password and e-mail fields. It passes the
 * target the field that changed and whether that field gained or lost focus.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.FLEditText;

/**
 * Forwards focus changes of the password and e-mail fields to editTextFocusChanged.
 */
final class CreateAccountActivity$$ViewBinder$3 implements View.OnFocusChangeListener {
    final CreateAccountActivity$$ViewBinder this$0;
    final /* synthetic */ CreateAccountActivity val$target;
    final /* synthetic */ ButterKnife.Finder val$finder;

    CreateAccountActivity$$ViewBinder$3(CreateAccountActivity$$ViewBinder this$0, CreateAccountActivity target, ButterKnife.Finder finder) {
        this.this$0 = this$0;
        val$target = target;
        val$finder = finder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // castParam casts the view to FLEditText; the method name and parameter indexes only label
        // the error if the cast fails.
        val$target.editTextFocusChanged(val$finder.<FLEditText>castParam(view, "onFocusChange", 0, "editTextFocusChanged", 0), hasFocus);
    }
}
