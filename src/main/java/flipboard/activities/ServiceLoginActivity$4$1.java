/*
 * Runs on the UI thread once the manager reports the section added after login. If the activity is
 * still resumed, it stores the section and then either shows the limited-access alert or opens the
 * section at once. With no section, it just finishes the activity.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

final class ServiceLoginActivity$4$1 implements Runnable {
    final ServiceLoginActivity$4 listener;
    final FlipboardManager manager;
    final Section section;

    ServiceLoginActivity$4$1(ServiceLoginActivity$4 listener, Section section, FlipboardManager flipboardManager) {
        this.listener = listener;
        this.section = section;
        this.manager = flipboardManager;
    }

    @Override
    public final void run() {
        if (this.listener.activity.resumed) {
            if (this.section != null) {
                this.listener.activity.section = this.section;
                // When the alert is shown, its dismissal callback takes over, so
                // openSectionAndFinish runs only once on either branch.
                if (!this.manager.tryShowLimitedAccessAlert(this.listener.activity, this.listener.activity.service, false, new ServiceLoginActivity$4$1$1(this))) {
                    ServiceLoginActivity$4.openSectionAndFinish(this.listener);
                }
            } else {
                this.listener.activity.finish();
            }
        }
    }
}
