package flipboard.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Helper class to synchronize two ViewPagers: touch events and page changes
 * are forwarded to the synced pager.
 * 
 */
public class SyncedViewPager extends ViewPager {

	/**
	 * Must be set through setViewPager before sync is enabled, since forwarding uses it unchecked.
	 */
	private SyncedViewPager syncedPager;
	
	private boolean syncing;
	private boolean syncEnabled;

	public SyncedViewPager(Context context) {
		super(context);
	}
	
	public SyncedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!syncing && syncEnabled) {
			// Setting the partner's syncing flag stops it from forwarding the event back, which
			// would recurse endlessly. The flag is cleared right after.
			syncedPager.syncing = true;
			syncedPager.onInterceptTouchEvent(event);
			syncedPager.syncing = false;
		}
		// The partner handles the event first. Only this pager's own result is returned.
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!syncing && syncEnabled) {
			syncedPager.syncing = true;
			syncedPager.onTouchEvent(event);
			syncedPager.syncing = false;
		}
		return super.onTouchEvent(event);
	}
	
	public void setViewPager(SyncedViewPager pager) {
		syncedPager = pager;
	}

	/**
	 * Forwards the page change to the synced pager; the syncing flag keeps the
	 * two pagers from calling each other back.
	 */
	@Override
	public final void setCurrentItem(int i, boolean smooth) {
		if (!syncing && syncEnabled) {
			syncedPager.syncing = true;
			syncedPager.setCurrentItem(i, smooth);
			syncedPager.syncing = false;
		}
		super.setCurrentItem(i, smooth);
	}
	
	@Override
	public void setCurrentItem(int i) {
		// Same guard for the one-argument form, which forwards to the partner's one-argument form.
		if(!syncing && syncEnabled){
			syncedPager.syncing = true;
			syncedPager.setCurrentItem(i);
			syncedPager.syncing = false;
		}
		super.setCurrentItem(i);
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}
}
