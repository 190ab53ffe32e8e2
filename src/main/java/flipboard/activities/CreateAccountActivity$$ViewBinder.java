/*
 * Wires the sign-up screen's views into a CreateAccountActivity. bind looks up each required view
 * in source through the Finder, casts it and stores it in the target's field, then attaches the
 * click or focus listeners that lead to onButtonClicked and editTextFocusChanged. unbind sets the
 * same six fields back to null, so bind must run before any code reads them.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLEditText;

public class CreateAccountActivity$$ViewBinder<T extends CreateAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string passed with the id lets a missing view be reported by field and
    // method name; each view is found, cast into its field, then given its listener.
    view = finder.findRequiredView(source, R.id.create_button, "field 'createButton' and method 'onButtonClicked'");
    target.createButton = finder.castView(view, R.id.create_button, "field 'createButton'");
    view.setOnClickListener(new CreateAccountActivity$$ViewBinder$1(this, target));
    view = finder.findRequiredView(source, R.id.action_bar_save_button, "field 'actionBarButton' and method 'onButtonClicked'");
    target.actionBarButton = finder.castView(view, R.id.action_bar_save_button, "field 'actionBarButton'");
    // The action-bar button gets an inline debouncing listener that calls the same onButtonClicked
    // as the create button, so both buttons start the same account creation.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.create_account_edit_password, "field 'editPassword' and method 'editTextFocusChanged'");
    target.editPassword = finder.castView(view, R.id.create_account_edit_password, "field 'editPassword'");
    view.setOnFocusChangeListener(new CreateAccountActivity$$ViewBinder$3(this, target, finder));
    view = finder.findRequiredView(source, R.id.create_account_edit_email, "field 'editEmail' and method 'editTextFocusChanged'");
    target.editEmail = finder.castView(view, R.id.create_account_edit_email, "field 'editEmail'");
    view.setOnFocusChangeListener(new CreateAccountActivity$$ViewBinder$3(this, target, finder));
    view = finder.findRequiredView(source, R.id.create_account_edit_fullname, "field 'editFullname' and method 'editTextFocusChanged'");
    target.editFullname = finder.castView(view, R.id.create_account_edit_fullname, "field 'editFullname'");
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View p0, boolean p1) {
          // castParam turns the callback's plain View into the FLEditText the target method
          // expects, passing the argument positions for its error report.
          target.editTextFocusChanged(finder.<FLEditText>castParam(p0, "onFocusChange", 0, "editTextFocusChanged", 0), p1);
        }
      });
    // The sign-in link is only stored here; the activity sets its click handling itself in
    // onCreate.
    view = finder.findRequiredView(source, R.id.create_account_login_link, "field 'signInView'");
    target.signInView = view;
  }

  /**
   * Clears every field that bind assigned, so the activity no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.createButton = null;
    target.actionBarButton = null;
    target.editPassword = null;
    target.editEmail = null;
    target.editFullname = null;
    target.signInView = null;
  }
}
