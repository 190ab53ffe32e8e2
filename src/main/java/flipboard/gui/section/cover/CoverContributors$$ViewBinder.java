/*
 * Connects the contributors cover's invite button to inviteContributors through a debouncing
 * listener, so several quick taps lead to a single call. The button is looked up in the source but
 * never kept on the target, which is why unbind has nothing to undo.
 */
package flipboard.gui.section.cover;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Sends clicks on the invite button to inviteContributors. The button is required, so binding
 * fails on a layout without it.
 */
public class CoverContributors$$ViewBinder<T extends CoverContributors> implements ViewBinder<T> {
    @Override public void bind(Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.invite_contributor_button, "method 'inviteContributors'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.inviteContributors();
            }
        });
    }

    /**
     * Nothing to clear, because only a click listener is set and no field is stored.
     */
    @Override public void unbind(T target) {
    }
}
