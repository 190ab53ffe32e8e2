/*
 * Connects a ProfileFragmentScrolling to its inflated views. bind looks up each view by id in the
 * source, stores the header in the target's field and sends the two buttons' clicks to target
 * methods. unbind clears only headerView, because the buttons are never stored on the target and
 * are reached only through their listeners.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Binds the profile header and the find-friends and settings buttons; all three are required, so
 * binding fails on a layout that lacks one of them.
 */
public class ProfileFragmentScrolling$$ViewBinder<T extends ProfileFragmentScrolling> implements ViewBinder<T> {
    @Override public void bind(Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.header_view, "field 'headerView'");
        target.headerView = finder.castView(view, R.id.header_view, "field 'headerView'");
        view = finder.findRequiredView(source, R.id.find_friends_button, "method 'onClickFindFriends'");
        // DebouncingOnClickListener ignores a second click that arrives before the first one has
        // been handled, so a quick double tap calls onClickFindFriends only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickFindFriends();
            }
        });
        view = finder.findRequiredView(source, R.id.settings_button, "method 'onClickSettings'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickSettings();
            }
        });
    }

    @Override public void unbind(T target) {
        target.headerView = null;
    }
}
