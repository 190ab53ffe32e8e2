/*
 * Watches a section's load messages during first launch and decides the outcome once loading
 * stops. When an IN_PROGRESS message reports false, the handler unregisters and marks finished if
 * the section has items. Unless suppressed, it then posts a governor alert, the first-launch
 * completion or a launch-failed dialog to the UI thread. Subclasses override onError and
 * onComplete.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Flap$GovernorException;
import flipboard.service.Flap$ServiceDownForMaintenanceException;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.MessageListener;

public class FirstLaunchHandler implements MessageListener {
    FlipboardActivity activity;
    /**
     * Keeps the first exception reported by an EXCEPTION message; later ones are ignored.
     */
    Exception error;

    boolean finished;

    public FirstLaunchHandler(FlipboardActivity activity) {
        this.activity = activity;
    }

    public void onError() {
    }

    public void onComplete() {
    }

    /**
     * When true, the outcome is still recorded, but no callbacks run and no UI is posted.
     */
    public boolean suppressed;

    @Override public final void onMessage(Object target, final Object messageObj, Object param) {
        Section section = (Section) target;
        final Section$Message message = (Section$Message)messageObj;

        final FlipboardManager flap = FlipboardManager.sharedInstance;

        switch (message) {
        case IN_PROGRESS:
            // param is a Boolean busy flag, and only the false (stopped) case is handled. A null
            // param would throw when unboxed.
            if (!(Boolean)param) {
                section.removeObserver(this);

                if (!finished) {
                    // finished means the section loaded items. Once it is true, later stop
                    // messages do nothing.
                    finished = section.hasItems();

                    if (!suppressed) {
                        if (error != null) {
                            onError();
                        }

                        // An alert is shown only when the governor item's action is "alert" and it
                        // carries a message; otherwise nothing is posted.
                        if (error instanceof Flap$GovernorException) {
                            final FeedItem item = ((Flap$GovernorException)error).item;
                            if (item != null && item.action != null && item.action.equals("alert") && item.alertMessage != null) {
                                flap.runOnUiThread(new GovernorAlertRunnable(this, item));
                            }
                        } else if (!(error instanceof Flap$ServiceDownForMaintenanceException)) {
                            if (finished) {
                                flap.runOnUiThread(new FirstLaunchRunnable(this, flap));
                            } else {
                                flap.runOnUiThread(new LaunchFailedRunnable(this));
                                onError();
                            }
                        }
                    }
                }
            }
            break;
        case EXCEPTION:
            if (error == null) {
                error = (Exception) param;
            }
            break;
        }
    }
}
