/*
 * Routes the launcher entry point to the right screen and then closes itself. A user who has not
 * finished the first launch goes to FirstRunActivity; everyone else goes to MainActivity or
 * TOCActivity according to the root screen style. It forwards all of its extras and counts live
 * instances in a static field, so isActive can tell whether the launch screen is still up.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.widget.FlipboardWidgetManager;

/**
 * The launcher's screen, and the one the app returns to: it sends a user who has not finished the
 * first launch to FirstRunActivity, and anyone else home, to the tabs (MainActivity) or to the
 * table of contents (TOCActivity) as the root screen style says. Extras it was given, such as the
 * start page, go on to that screen.
 */
public class LaunchActivity extends FlipboardActivity {
    /** Launch screens created and not yet destroyed. */
    private static int activeCount;

    /**
     * Names no flags or extras; onCreate chooses the real destination.
     */
    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, LaunchActivity.class);
    }

    public static boolean isFirstLaunch() {
        return FlipboardManager.sharedInstance.isFirstLaunch();
    }

    /** While the launch screen is up, the user is not yet inside the app. */
    public static boolean isActive() {
        return activeCount > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The count is raised before the early return below. A copy that finishes at once still
        // passes through onDestroy, which keeps the count balanced.
        activeCount++;
        Intent intent = getIntent();
        // A launcher tap while the app's task already runs brings that task forward; this extra
        // copy on top of it has nothing to add.
        if (!isTaskRoot() && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && manager.getConfigSetting().finishLaunchActivityIfTaskAlreadyExist) {
            finish();
            return;
        }
        // A widget launch is logged here. The extras still go on to the next screen.
        if ("widget".equals(intent.getStringExtra("launch_from"))) {
            FlipboardWidgetManager.logWidgetTap(intent, null, null, null);
        }

        Intent next;
        if (isFirstLaunch()) {
            next = new Intent(this, FirstRunActivity.class);
        } else if (manager.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TAB) {
            next = new Intent(this, MainActivity.class);
        } else {
            next = new Intent(this, TOCActivity.class);
        }
        // All extras are copied, including "launch_from", so the target screen sees the same
        // values.
        if (intent.getExtras() != null) {
            next.putExtras(intent.getExtras());
        }
        startActivity(next);
        finish();
        // Both animations are set to zero, so the hand-off to the next screen shows no transition
        // for this one.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        activeCount--;
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "launch";
    }
}
