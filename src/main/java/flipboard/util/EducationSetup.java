/*
 * An action that builds and shows the contributor education sheet when invoked, ignoring its
 * argument. It inflates the sheet, wires a four-page pager to an indicator strip and page
 * listener, and shows the sheet in the activity's bottom sheet. It swaps the content background to
 * the light color while the sheet is open and records in preferences that the education was seen.
 */
package flipboard.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.PagerIndicatorStrip;
import flipboard.gui.hints.EducationPagerAdapter;
import flipboard.service.FlipboardManager;

import rx.functions.Action1;

public final class EducationSetup implements Action1<Object> {
    final FlipboardActivity activity;

    public EducationSetup(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override public final void call(Object ignored) {
        // Inflated with the bottom sheet as parent only for layout params; false leaves attaching
        // to the sheet call below.
        View contributorSheet = activity.getLayoutInflater().inflate(R.layout.education_contributor, activity.bottomSheet, false);

        ViewPager pager = (ViewPager)contributorSheet.findViewById(R.id.education_viewpager);
        pager.setAdapter(new EducationPagerAdapter(activity));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.education_height));
        pager.setLayoutParams(params);

        final PagerIndicatorStrip indicator = (PagerIndicatorStrip)contributorSheet.findViewById(R.id.education_indicator);
        // The count 4 must match the shown array's size and the adapter's page count, or the
        // listener could index past the array.
        indicator.setIndicatorCount(4);
        final boolean[] shown = new boolean[4];
        ViewPager.OnPageChangeListener pageListener = new EducationPageListener(this, indicator, shown);
        pager.addOnPageChangeListener(pageListener);
        // Called directly so page 0 is marked and logged, since the pager doesn't report a
        // selection for its initial page.
        pageListener.onPageSelected(0);
        activity.bottomSheet.a(contributorSheet);

        // Saved before it is replaced so the sheet listener can restore it.
        final Drawable windowBackground = activity.getContentView().getBackground();
        Drawable whiteDrawable = new ColorDrawable(activity.getResources().getColor(R.color.background_light));
        activity.getContentView().setBackgroundDrawable(whiteDrawable);

        // When the sheet is hidden, set the background back to what it was before
        activity.bottomSheet.setOnSheetStateChangeListener(new SheetStateListener(this, windowBackground));

        // apply() writes the flag to disk asynchronously.
        FlipboardManager.sharedInstance.prefs.edit().putBoolean("has_seen_contributor_education", true).apply();
    }
}
