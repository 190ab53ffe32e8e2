/*
 * Click listener that the view binder attaches to the create button. ButterKnife's
 * DebouncingOnClickListener calls doClick only for the first click until its reset runs, so a
 * burst of taps calls onButtonClicked once.
 */
package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on the create button to onButtonClicked; repeat taps are debounced.
 */
final class CreateAccountActivity$$ViewBinder$1 extends DebouncingOnClickListener {
    final CreateAccountActivity$$ViewBinder this$0;
    final /* synthetic */ CreateAccountActivity val$target;

    CreateAccountActivity$$ViewBinder$1(CreateAccountActivity$$ViewBinder this$0, CreateAccountActivity target) {
        this.this$0 = this$0;
        val$target = target;
    }

    @Override
    public final void doClick(View view) {
        val$target.onButtonClicked();
    }
}
