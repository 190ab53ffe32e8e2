/*
 * Logs a successful exit from the cover page when a logged-out user reaches the second page of the
 * first-run vertical pager. The activity attaches this listener only in its pager layout, and only
 * page selection does anything.
 */
package flipboard.activities;

import android.support.v4.view.ViewPager;

import flipboard.gui.firstrun.FirstRunView$PageType;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$MethodEventData;

final class FirstRunActivity$1 implements ViewPager.OnPageChangeListener {
    final FirstRunActivity activity;

    FirstRunActivity$1(FirstRunActivity firstRunActivity) {
        activity = firstRunActivity;
    }

    /**
     * Page 1 is the category selector in the pager, so selecting it means leaving the cover.
     * Logged-in users, and moves back to page 0, log nothing.
     */
    @Override
    public final void onPageSelected(int i) {
        // a new user moved from the cover page to the second page
        if (!FlipboardManager.sharedInstance.currentUser.isLoggedIn() && i == 1) {
            UsageEvent.create(UsageEvent$EventAction.exit, UsageEvent$EventCategory.firstlaunch)
                    .set(UsageEvent$CommonEventData.type, FirstRunView$PageType.cover)
                    .set(UsageEvent$CommonEventData.success, 1)
                    .set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user)
                    .submit();

        }
    }

    @Override
    public final void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }
}
