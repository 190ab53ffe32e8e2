/*
 * Menu click listener tied to one fragment; it reacts only to menu_sign_out, by calling that
 * fragment's signOut.
 */
package flipboard.gui.personal;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.app.R;

/**
 * Handles the sign-out (or remove) item of the toolbar menu; other items are left to other
 * listeners.
 */
final class ServiceListFragment$2 implements Toolbar.OnMenuItemClickListener {
    final ServiceListFragment fragment;

    ServiceListFragment$2(ServiceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Returning true reports the click as handled; false leaves it unconsumed.
        if (item.getItemId() == R.id.menu_sign_out) {
            this.fragment.signOut();
            return true;
        }
        return false;
    }
}
