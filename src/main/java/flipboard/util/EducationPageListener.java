/*
 * Page listener for the education pager. On each page selection it moves the indicator strip and,
 * the first time that page is seen, logs a display usage event. The shown array is sized and owned
 * by the setup code and marks the pages already logged. Scroll callbacks do nothing.
 */
package flipboard.util;

import android.support.v4.view.ViewPager;

import flipboard.gui.PagerIndicatorStrip;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

final class EducationPageListener implements ViewPager.OnPageChangeListener {
    final EducationSetup owner;
    final PagerIndicatorStrip strip;
    final boolean[] shown;

    EducationPageListener(EducationSetup owner, PagerIndicatorStrip strip, boolean[] shown) {
        this.owner = owner;
        this.strip = strip;
        this.shown = shown;
    }

    @Override public final void onPageScrolled(int i, float v, int i1) {}

    // page selected
    @Override public final void onPageSelected(int position) {
        strip.setSelectedIndex(position);
        // Each page is logged at most once per listener. A position past the end of the shown
        // array would throw.
        if (!shown[position]) {
            shown[position] = true;
            UsageEvent eventPage = UsageEvent.create(UsageEvent$EventAction.display, UsageEvent$EventCategory.general);
            eventPage.set(UsageEvent$CommonEventData.type, "group_edu");
            // page_num is the zero-based pager position.
            eventPage.set(UsageEvent$CommonEventData.page_num, position);
            eventPage.submit();
        }
    }

    @Override public final void onPageScrollStateChanged(int i) {}
}
