/*
 * Supplies the fragments for the first-run pager. Position 0 is a cover fragment, and position 1
 * is a topic picker whose listener stores the chosen sections on the activity and then calls
 * doneSelecting. getCount exposes only position 0 when the activity uses the cover screen, and
 * both positions otherwise. A position-to-fragment map is filled in instantiateItem and emptied in
 * destroyItem, so getSecondPage returns the live picker, or null while it is not instantiated.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.firstrun.ScrollingTagCloud;
import flipboard.model.FirstRunSection;
import flipboard.service.FlipboardManager;

import java.util.Set;

public final class FirstRunPagerAdapter extends FragmentPagerAdapter {
    final FirstRunActivity activity;
    /**
     * Maps a position to its live fragment and holds a page only between instantiateItem and
     * destroyItem.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    /**
     * Records each fragment the pager instantiates by position, so getSecondPage can reach the
     * live instance rather than a fresh one from getItem(int).
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        this.fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry here makes getSecondPage return null once the pager has destroyed
        // that page.
        this.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public FirstRunPagerAdapter(FirstRunActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // One page with the cover screen, two without; this count bounds the positions getItem(int)
        // receives.
        return this.activity.useCoverScreen ? 1 : 2;
    }

    @Override
    public final Fragment getItem(int position) {
        // Any position other than 0 or 1 falls through and returns null; getCount keeps positions
        // within that range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                // A named public class: the fragment manager refuses anonymous fragments.
                fragment = new FirstRunPagerAdapter$CoverFragment();
                break;
            case 1:
                fragment = TopicPickerFragment.newInstance(false, "first_launch");
                TopicPickerFragment fragment2 = (TopicPickerFragment) fragment;
                // The listener is set on the picker's field right after creation, so it is in
                // place before the pager attaches the fragment.
                fragment2.topicSelectionListener = new OnTopicsChosenListener() {
                    @Override
                    public final void onTopicsChosen(Set<FirstRunSection> selected, View okButton) {
                        // The selection is stored on the activity before doneSelecting runs, so
                        // doneSelecting finds it already set.
                        FirstRunPagerAdapter.this.activity.selectedSections = selected;
                        FirstRunPagerAdapter.this.activity.doneSelecting(okButton);
                    }
                };
                break;
        }
        return fragment;
    }

    public final Fragment getSecondPage() {
        // Null until the pager instantiates position 1, and again after that page is destroyed.
        return (Fragment) this.fragments.get(1);
    }
}
