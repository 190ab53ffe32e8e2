/*
 * bind looks up both views in the source, and ButterKnife fails when either required view is
 * missing. The message view is cast into the target's field, and the button click goes through a
 * DebouncingOnClickListener, which ignores rapid repeated taps. unbind clears only message; the
 * click listener stays on the button.
 */
package flipboard.gui.hints;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Binds the message text and routes the get-started button to onGetStartedButtonClick.
 */
public class ContributorGetStartedView$$ViewBinder<T extends ContributorGetStartedView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.education_contributor_message, "field 'message'");
    target.message = finder.castView(view, R.id.education_contributor_message, "field 'message'");
    view = finder.findRequiredView(source, R.id.group_contributor_get_started, "method 'onGetStartedButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGetStartedButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.message = null;
  }
}
