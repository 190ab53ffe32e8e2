/*
 * Listener that completeLogin hands to addServiceSection. The manager reports back with itself and
 * the added section, and the handling is posted to the UI thread. openSectionAndFinish is the
 * shared final step, used both directly and after the limited-access alert is dismissed.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.MessageListener;

final class ServiceLoginActivity$4 implements MessageListener {
    final ServiceLoginActivity activity;

    ServiceLoginActivity$4(ServiceLoginActivity serviceLoginActivity) {
        this.activity = serviceLoginActivity;
    }

    // opens the logged-in section if requested, then closes the activity
    static void openSectionAndFinish(ServiceLoginActivity$4 listener) {
        if (listener.activity.viewSectionAfterSuccess) {
            Activity activity = listener.activity;
            Bundle bundle = new Bundle();
            bundle.putString("source", "serviceSignIn");
            bundle.putString("serviceIdentifier", listener.activity.service);
            // Reads the section field that the posted Runnable set just before. The launch bundle
            // tags the source as serviceSignIn and names the service.
            activity.startActivity(listener.activity.section.createLaunchIntent(activity, bundle));
        }
        listener.activity.finish();
    }

    @Override
    public final void onMessage(Object obj1, Object obj2, Object obj3) {
        // Only the first two message arguments are used: the sending manager and the added
        // Section, which the Runnable handles when null.
        FlipboardManager manager = (FlipboardManager) obj1;
        Section section = (Section) obj2;
        manager.runOnUiThread(new ServiceLoginActivity$4$1(this, section, manager));
    }
}
