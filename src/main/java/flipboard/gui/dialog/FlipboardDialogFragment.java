/*
 * Base for the app's dialog fragments. It holds a message, an optional DialogCallbacks receiver
 * and an outside-touch setting, and it is retained across configuration changes by default.
 * Showing checks for the UI thread and handles some failures, and every dismiss takes the
 * state-loss path and is skipped when there is no activity. Cancel and dismiss events are
 * forwarded to callback. Activities started from it get an extra, and each destroy runs the
 * application's leak check.
 */
package flipboard.gui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.usage.UsageLogger;

/**
 * Base dialog fragment that reports to its callbacks and shows and dismisses itself safely.
 */
public abstract class FlipboardDialogFragment extends DialogFragment {

    public String message;
    public DialogCallbacks callback;
    /**
     * True between onAttach and onDetach.
     */
    public boolean attached;
    public boolean cancelableOnTouchOutside = true;

    public FlipboardDialogFragment() {
        setRetainInstance(true);
    }

    public final void setMessageRes(int messageRes) {
        this.message = FlipboardApplication.instance.getString(messageRes);
    }

    public final void showSafely(FlipboardActivity activity, String tag) {
        // Does nothing when the activity is null or not yet ready for fragment transactions.
        if (activity != null && activity.fragmentsReady) {
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    /**
     * Must run on the UI thread. A failed show is rethrown only if the manager is not destroyed
     * and the background executor is on. With the executor off it is logged instead.
     */
    @Override public final void show(final FragmentManager fragmentManager, final String tag) {
        FlipboardManager.checkUiThread("FLDialogFragment:show");
        try {
            super.show(fragmentManager, tag);
        } catch (RuntimeException e) {
            // Failures against a destroyed fragment manager are dropped without logging.
            if (!fragmentManager.isDestroyed()) {
                if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                    throw e;
                } else {
                    // Logged as an unwanted event keyed by the tag; for example, tag share gives
                    // exception_showing_dialog_share.
                    UsageLogger.log(UsageEvent$EventAction.unwanted, "exception_showing_dialog_" + tag);
                }
            }
        }
    }

    @Override public final void dismiss() {
        // Every dismiss goes through the state-loss variant, so it does not throw after the
        // activity has saved its state.
        dismissAllowingStateLoss();
    }

    @Override public final void dismissAllowingStateLoss() {
        FlipboardManager.checkUiThread("FLDialogFragment:dismissAllowingStateLoss");
        // The cast assumes the host is a FlipboardActivity; a detached fragment has no activity,
        // so the dismiss is skipped.
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * A cancelled dialog is then also dismissed, so the callback gets onCancel and later
     * onDismiss.
     */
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
     * Clears the dismiss listener first when the instance is retained, so tearing down the dialog
     * does not report a dismiss to the callbacks.
     */
    @Override public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override public final void startActivity(Intent intent) {
        // Both start paths mark their intents with the same extra.
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivity(intent);
    }

    @Override public final void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivityForResult(intent, requestCode);
    }

    @Override public final void onAttach(Activity activity) {
        attached = true;
        super.onAttach(activity);
    }

    @Override public final void onDetach() {
        attached = false;
        super.onDetach();
    }

    @Override public final void onDestroy() {
        super.onDestroy();
        // Runs the application-wide leak check after the fragment has been destroyed.
        FlipboardApplication.checkLeaks();
    }
}
