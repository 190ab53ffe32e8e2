/*
 * Each public method returns at once on a null activity and otherwise posts its work through
 * FlipboardManager.sharedInstance.runOnUiThread, so every fragment transaction happens on that
 * thread. Inside the posted Runnable nothing is shown or dismissed unless activity.resumed is true
 * at that moment, so requests made while the activity is paused are dropped, not queued. Dialogs
 * are found by fragment-manager tag ("error", "loading", "authenticating", "maintenance" or a
 * caller tag), and dismissFragment takes the same tag to close one. Most show methods call
 * isFragmentShowing first so a second request for a visible tag is ignored, while showError
 * instead replaces any existing "error" dialog.
 */
package flipboard.service;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.model.FLObject;
import flipboard.util.HelpshiftHelper;

/**
 * Shows and dismisses the common dialog fragments on the UI thread.
 */

public final class DialogHelper {
    
    /**
     * With finishOnDismiss true, the host activity is finished whenever the error dialog is
     * dismissed, by the OK button or otherwise.
     */
    public static void showError(final FlipboardActivity activity, final String title, final String message, final boolean finishOnDismiss) {
        if (activity == null) { return; }
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.resumed) {
                    // The cast assumes that whatever fragment is registered under "error" is a
                    // DialogFragment; the old one is closed so only one error dialog is shown at a
                    // time.
                    DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("error");
                    if (f != null) {
                        f.dismiss();
                    }
                    BaseDialogFragment dialogFragment = new BaseDialogFragment();
                    dialogFragment.title = title;
                    dialogFragment.message = message;
                    dialogFragment.setPositiveTextRes(R.string.ok_button);
                    dialogFragment.callback = new ForwardingDialogCallbacks() {
                        @Override
                        public void onDismiss(DialogFragment dialog) {
                            super.onDismiss(dialog);
                            if (finishOnDismiss) {
                                // The activity comes from the dialog, not the captured parameter;
                                // it is null once the fragment is detached, so finish is skipped
                                // then.
                                Activity activity = dialog.getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }
                    };
                    dialogFragment.show(activity.getSupportFragmentManager(), "error");
                }
            }
        });
    }

    /**
     * The duplicate check runs on the calling thread before the Runnable is posted; the same tag
     * must be passed to dismissFragment to close this dialog.
     */
    public static void showInfo(final FlipboardActivity activity, final String message, final String tag) {
        if (activity == null || isFragmentShowing(activity, tag)) { return; }
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
                if (activity.resumed) {
                    dialogFragment.message = message;
                    dialogFragment.show(activity.getSupportFragmentManager(), tag);
                }
            }
        });
    }

    /**
     * The argument order is service then loginType, the reverse of showAuthenticating, so callers
     * must not swap them.
     */
    public static void showLoading(final FlipboardActivity activity, final String service, final String loginType) {
        if (activity == null || isFragmentShowing(activity, "loading")) { return; }
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
                if (activity.resumed) {
                    dialogFragment.setMessageRes(R.string.loading);
                    dialogFragment.callback = new ForwardingDialogCallbacks() {
                        @Override
                        public void onCancel(DialogFragment dialog) {
                            FLObject event = new FLObject();
                            event.put("logintype", loginType);
                            event.put("service", service);
                            Activity activity = dialog.getActivity();
                            // Cancelling the loading dialog, for example with back, finishes the
                            // host activity and then closes the dialog, but only while the
                            // fragment is still attached.
                            if (activity != null) {
                                activity.finish();
                                dialog.dismiss();
                            }
                        }
                    };
                    dialogFragment.show(activity.getSupportFragmentManager(), "loading");
                }
            }
        });
    }

    /**
     * The argument order is loginType then service; cancelling leaves the host activity running,
     * unlike showLoading.
     */
    public static void showAuthenticating(final FlipboardActivity activity, final String loginType, final String service) {
        if (activity == null || isFragmentShowing(activity, "authenticating")) { return; }
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.resumed) {
                    ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
                    dialogFragment.setMessageRes(R.string.authenticating);
                    dialogFragment.callback = new ForwardingDialogCallbacks() {
                        @Override
                        public void onCancel(DialogFragment dialog) {
                            FLObject event = new FLObject();
                            event.put("logintype", loginType);
                            event.put("service", service);
                        }
                    };
                    dialogFragment.show(activity.getSupportFragmentManager(), "authenticating");
                }
            }
        });
    }

    public static void showMaintenance(final FlipboardActivity activity) {
        if (activity == null || isFragmentShowing(activity, "maintenance")) { return; }
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.resumed) {
                    BaseDialogFragment dialogFragment = new BaseDialogFragment();
                    dialogFragment.setTitleRes(R.string.under_construction_title);
                    dialogFragment.setMessageRes(R.string.under_construction_msg);
                    dialogFragment.setPositiveTextRes(R.string.ok_button);
                    // The neutral button is the Help entry; onNeutral below opens help with the
                    // captured activity and no extra arguments.
                    dialogFragment.setNeutralTextRes(R.string.help_button);
                    dialogFragment.callback = new ForwardingDialogCallbacks() {
                        @Override
                        public void onNeutral(DialogFragment dialog) {
                            HelpshiftHelper.openHelp((Activity) activity, null);
                        }
                    };
                    if (activity.resumed) {
                        dialogFragment.show(activity.getSupportFragmentManager(), "maintenance");
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no fragment is registered under tag, and drops the request when the
     * activity is not resumed by the time the Runnable runs.
     */
    public static void dismissFragment(final FlipboardActivity activity, final String tag) {
        if (activity == null) { return; }
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.resumed) {
                    DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
                    if (f != null) {
                        f.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Returns false when not resumed, so callers still post their Runnable, which then checks
     * resumed again on the UI thread and shows nothing.
     */
    private static boolean isFragmentShowing(FlipboardActivity activity, String tag) {
        return activity != null && activity.resumed && activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }
}
