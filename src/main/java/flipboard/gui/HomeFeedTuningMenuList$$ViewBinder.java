/*
 * Binds three views of the tuning menu into its fields and sets debounced click listeners on the
 * mute and report rows. unbind clears the same three fields.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Binds the mute and report rows and routes their clicks to onMuteSource and onReport.
 */
public class HomeFeedTuningMenuList$$ViewBinder<T extends HomeFeedTuningMenuList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the view is missing; the description names the field and method
    // in that error.
    view = finder.findRequiredView(source, R.id.tuning_mute_row, "field 'muteRow' and method 'onMuteSource'");
    target.muteRow = view;
    // The debouncing listener drops rapid repeat clicks, so one tap starts at most one mute.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMuteSource();
      }
    });
    view = finder.findRequiredView(source, R.id.tuning_mute_source, "field 'muteSourceTextView'");
    // castView checks the view is of the field's type and reports this description if it is not.
    target.muteSourceTextView = finder.castView(view, R.id.tuning_mute_source, "field 'muteSourceTextView'");
    view = finder.findRequiredView(source, R.id.tuning_report_row, "field 'reportRow' and method 'onReport'");
    target.reportRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReport();
      }
    });
  }

  @Override public void unbind(T target) {
    // Clearing the fields keeps the target from holding on to views after it is unbound.
    target.muteRow = null;
    target.muteSourceTextView = null;
    target.reportRow = null;
  }
}
