/*
 * Adds the per-page data that SlidingTabLayout asks for to the support fragment pager adapter: an
 * icon id, an unread count and a page kind, each with a default that subclasses override. It also
 * tracks the fragment the pager has made primary, so callers can reach the page in front.
 */
package flipboard.gui.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Fragment pager whose pages a SlidingTabLayout shows as tabs, each with its title or its icon and
 * unread badge. The page in front is kept in currentFragment.
 */
public abstract class TabPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    public T currentFragment;

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Drawable id of the icon of the tab at a position; 0 or -1 when the tab has none.
     */
    public int getPageIcon(int position) {
        return -1;
    }

    /**
     * Count badged on the icon tab at a position; 0 shows no badge.
     */
    public int getUnreadCount(int position) {
        return 0;
    }

    /**
     * Kind of page at a position, for adapters whose pages are of more than one kind.
     */
    public int getItemType(int position) {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // At run time the cast checks only for Fragment; a page that is not a T fails later, where
        // currentFragment is used as a T.
        currentFragment = (T) object;
    }
}
