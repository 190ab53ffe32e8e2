/*
 * A click handler that replaces the current screen with a section: it builds the section's launch
 * intent from the captured bundle, starts it with the switch-app animations, then finishes the
 * activity that hosts the tablet.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.service.Section;

public final class SocialBarTablet$1 implements View.OnClickListener {
    final SocialBarTablet tablet;
    final Section section;
    final Bundle bundle;

    public SocialBarTablet$1(SocialBarTablet tablet, Section section, Bundle bundle) {
        this.tablet = tablet;
        this.section = section;
        this.bundle = bundle;
    }

    @Override
    public final void onClick(View v) {
        // The tablet's context must be an Activity, or this cast throws.
        Activity flipboardActivity = (Activity) tablet.getContext();
        Intent intent = section.createLaunchIntent(flipboardActivity, bundle);
        intent.putExtra("launched_by_flipboard_activity", false);
        flipboardActivity.startActivity(intent);
        flipboardActivity.overridePendingTransition(R.anim.switch_app_in, R.anim.switch_app_out);
        flipboardActivity.finish();
    }
}
