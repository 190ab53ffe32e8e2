/*
 * Collects a message and a cancelable flag for a progress dialog that the owning FlipboardActivity
 * displays. show passes the builder to the activity. transformer wraps an Observable so that each
 * subscription shows a dialog from a new builder carrying this builder's settings. Unsubscribing
 * dismisses the activity's progress dialog.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.ProgressDialogFragment;

import rx.Observable;
import rx.functions.Action0;

public final class ProgressDialogBuilder {
    final FlipboardActivity activity;
    public boolean cancelable;
    String message;

    /**
     * The byte argument is ignored; this package-visible overload only forwards to the private
     * constructor.
     */
    ProgressDialogBuilder(FlipboardActivity activity, byte b) {
        this(activity);
    }

    private ProgressDialogBuilder(FlipboardActivity activity) {
        this.activity = activity;
        // Defaults to the loading string and to not cancelable until the caller changes them.
        this.message = activity.getString(R.string.loading);
        this.cancelable = false;
    }

    public final ProgressDialogBuilder setMessage(int resId) {
        this.message = this.activity.getString(resId);
        return this;
    }

    public final ProgressDialogFragment show() {
        return this.activity.showDialogBuilder(this);
    }

    public final <T> Observable.Transformer<T, T> transformer() {
        return new Observable.Transformer() {
            @Override
            public final Object call(Object o) {
                Observable<T> obs = (Observable) o;
                final Observable showDialog = obs.doOnSubscribe(new Action0() {
                    @Override
                    public final void call() {
                        // A new builder is made for each subscription, and message and cancelable
                        // are copied at subscribe time, so changes made to this builder later
                        // affect only later subscriptions.
                        ProgressDialogBuilder clone = ProgressDialogBuilder.this.activity.createActivityState();
                        clone.message = ProgressDialogBuilder.this.message;
                        clone.cancelable = ProgressDialogBuilder.this.cancelable;
                        clone.show();
                    }
                });
                // Runs when the subscriber unsubscribes and dismisses whatever progress dialog the
                // activity is showing.
                return showDialog.doOnUnsubscribe(new Action0() {
                    @Override
                    public final void call() {
                        ProgressDialogBuilder.this.activity.dismissProgressDialog();
                    }
                });
            }
        };
    }
}
