/*
 * Background task started when a section sends RELOGIN. doInBackground resets the section off the
 * UI thread. onPostExecute then runs on the UI thread and asks the user to log in again to the
 * service whose id came with the message. The manager's reloginShown flag is set as soon as a
 * service id is present, before the check for a resumed foreground activity. Once it is set, no
 * later RELOGIN shows the dialog until something else clears it.
 */
package flipboard.service;

import android.os.AsyncTask;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.model.ConfigService;
import flipboard.toolbox.Format;

final class User$1$1 extends AsyncTask<Object, Void, Void> {
    final User$1 outer;
    final Section section;
    final Object serviceId;

    User$1$1(User$1 outer, Section section, Object serviceId) {
        this.outer = outer;
        this.section = section;
        this.serviceId = serviceId;
    }

    @Override
    protected final Void doInBackground(Object... params) {
        return invalidateSection();
    }

    @Override
    protected final void onPostExecute(Void result) {
        FlipboardManager manager = outer.user.flipboardManager;
        // The id arrives as the untyped message argument from User$1, so it must be a String or
        // null; null skips the prompt entirely.
        String service = (String) this.serviceId;
        Boolean.valueOf(manager.reloginShown);
        // Ask the user once to log in again
        if (service != null && !manager.reloginShown) {
            ConfigService configService = manager.getConfigService(service);
            // Set even when the dialog below cannot be shown, so a RELOGIN that arrives with no
            // resumed activity uses up the single prompt.
            manager.reloginShown = true;
            FlipboardActivity activity = manager.foregroundActivity;
            // A dialog fragment is only shown on a resumed activity; otherwise nothing is
            // displayed.
            if (activity != null && activity.resumed) {
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.title = Format.format(manager.appContext.getString(R.string.session_expired_title_format), configService.getName());
                dialog.message = Format.format(manager.appContext.getString(R.string.session_expired_message_format), configService.getName());
                dialog.setNegativeTextRes(R.string.cancel_button);
                dialog.setPositiveTextRes(R.string.ok_button);
                // The button response goes to FlipboardManager$15, which is handed the manager,
                // the service id and the activity.
                dialog.callback = new FlipboardManager$15(manager, service, activity);
                dialog.show(activity.getSupportFragmentManager(), "relogin");
            }
        }
    }

    /**
     * A null section is skipped; the null return is only the Void result passed on to
     * onPostExecute.
     */
    private Void invalidateSection() {
        if (section != null) {
            section.reset();
        }
        return null;
    }
}
