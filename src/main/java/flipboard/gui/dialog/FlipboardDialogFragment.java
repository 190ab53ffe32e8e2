package flipboard.gui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.l;
import android.support.v4.app.o;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageLogger;

/**
 * Base dialog fragment that reports to its callbacks and shows and dismisses itself safely.
 */
public abstract class FlipboardDialogFragment extends l {

    public String message;
    public DialogCallbacks callback;
    public boolean attached;
    public boolean cancelableOnTouchOutside = true;

    public FlipboardDialogFragment() {
        a(true);
    }

    public final void setMessageRes(int messageRes) {
        this.message = FlipboardApplication.instance.getString(messageRes);
    }

    /**
     * Does nothing when the activity is null or its fragments are not ready, so the show call is
     * not made in that state.
     */
    public final void showSafely(FlipboardActivity activity, String tag) {
        if (activity != null && activity.fragmentsReady) {
            a(activity.getSupportFragmentManager(), tag);
        }
    }

    /**
     * Must run on the UI thread. A failed show is rethrown only if the manager's state is not
     * saved and the background executor is on. With the executor off it is logged instead.
     */
    @Override public final void a(final o fragmentManager, final String tag) {
        FlipboardManager.checkUiThread("FLDialogFragment:show");
        try {
            super.a(fragmentManager, tag);
        } catch (RuntimeException e) {
            if (!fragmentManager.f()) {
                if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                    throw e;
                } else {
                    UsageLogger.log(UsageEvent.EventAction.unwanted, "exception_showing_dialog_" + tag);
                }
            }
        }
    }

    @Override public final void a() {
        b();
    }

    /**
     * Dismisses only while the fragment still has an activity; with none it does nothing.
     */
    @Override public final void b() {
        FlipboardManager.checkUiThread("FLDialogFragment:dismissAllowingStateLoss");
        FlipboardActivity activity = (FlipboardActivity) D;
        if (activity != null) {
            super.b();
        }
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancel(this);
        }
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismiss(this);
        }
    }

    /**
     * Clears the dismiss listener first when L is set, so tearing down the dialog does not report
     * a dismiss to the callbacks.
     */
    @Override public void f() {
        if (f_3 != null && L) {
            f_3.setOnDismissListener(null);
        }
        super.f();
    }

    @Override public final void a(Intent intent) {
        // Marks every intent started from a dialog as launched by a Flipboard activity.
        intent.putExtra("launched_by_flipboard_activity", true);
        super.a(intent);
    }

    @Override public final void a(Intent intent, int requestCode) {
        intent.putExtra("launched_by_flipboard_activity", true);
        super.a(intent, requestCode);
    }

    @Override public final void a(Activity activity) {
        // attached follows the attach and detach calls, for code that must know if the fragment
        // has an activity.
        attached = true;
        super.a(activity);
    }

    @Override public final void f_() {
        attached = false;
        super.f_();
    }

    @Override public final void p() {
        super.p();
        FlipboardApplication.checkLeaks();
    }
}
