/*
 * Toolbar menu listener for section page headers that passes each tapped item to the fragment's
 * onOptionsItemSelected and returns its result.
 */
package flipboard.gui.section;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

final class SectionFragment$32$2 implements Toolbar.OnMenuItemClickListener {
    final SectionFragment$32 owner;

    SectionFragment$32$2(SectionFragment$32 outer) {
        this.owner = outer;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return this.owner.fragment.onOptionsItemSelected(item);
    }
}
