/*
 * Maps tab positions to TOC fragment types. Tablets get four tabs (all, people, topics, accounts)
 * and phones get three, with topics left out. getItem and getPageTitle both look the type up in
 * the same sparse array, and getCount is that array's size, so the fragments, titles and count
 * always agree.
 */
package flipboard.gui.toc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import flipboard.activities.PageFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.personal.AccountsFragment;
import flipboard.gui.personal.TocDrawerListFragment;
import flipboard.gui.personal.TocDrawerListFragment$Filter;
import flipboard.gui.personal.TocGridFragment;
import flipboard.gui.tabs.TabPagerAdapter;

public final class TocTabPagerAdapter extends TabPagerAdapter<PageFragment> {

	enum FragmentType {
		ALL,
		PEOPLE,
		TOPICS,
		ACCOUNTS
	}

	private final SparseArray<FragmentType> fragmentTypes;

	public TocTabPagerAdapter(FragmentManager fragmentManager, boolean isTablet) {
		super(fragmentManager);
		// The initial capacity matches the number of entries put in below.
		fragmentTypes = new SparseArray<FragmentType>(isTablet ? 4 : 3);

		fragmentTypes.put(0, FragmentType.ALL);
		fragmentTypes.put(1, FragmentType.PEOPLE);
		if (isTablet) {
			fragmentTypes.put(2, FragmentType.TOPICS);
			fragmentTypes.put(3, FragmentType.ACCOUNTS);
		} else {
			// On phones the accounts tab takes index 2, the slot topics uses on tablets.
			fragmentTypes.put(2, FragmentType.ACCOUNTS);
		}
	}

	@Override
	public int getItemType(int position) {
		// All tabs are pages of one kind, 0.
		return 0;
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside the map makes SparseArray.get return null, and switching on a null
		// enum throws NullPointerException before any case runs.
		switch (fragmentTypes.get(position)) {
			case ALL:
				return new TocGridFragment();
			case PEOPLE:
				// People and topics share one list fragment class and differ only in the filter
				// passed in.
				return TocDrawerListFragment.newInstance(TocDrawerListFragment$Filter.PEOPLE);
			case TOPICS:
				return TocDrawerListFragment.newInstance(TocDrawerListFragment$Filter.TOPICS);
			case ACCOUNTS:
				return new AccountsFragment();
			default:
				throw new IllegalStateException("Trying to create fragment for invalid position: " + position);
		}
	}

	@Override
	public int getCount() {
		return fragmentTypes.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (fragmentTypes.get(position)) {
			case ALL:
				// Titles come from the application's resources through its static instance, so no
				// Context is needed here.
				return FlipboardApplication.instance.getResources().getString(R.string.all_tiles);
			case PEOPLE:
				return FlipboardApplication.instance.getResources().getString(R.string.toc_people);
			case TOPICS:
				return FlipboardApplication.instance.getResources().getString(R.string.toc_topics);
			case ACCOUNTS:
				return FlipboardApplication.instance.getResources().getString(R.string.your_accounts);
			default:
				throw new IllegalStateException("Try to get title for invalid position: " + position);
		}
	}

}
