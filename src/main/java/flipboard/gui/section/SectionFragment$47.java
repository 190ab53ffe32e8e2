/*
 * Dialog callbacks that subscribe to the captured observable with a SimpleSubscriber only when the
 * positive button is pressed, so its work starts on confirmation.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.toolbox.rx.SimpleSubscriber;

import rx.Observable;

final class SectionFragment$47 extends ForwardingDialogCallbacks {
    final SectionFragment fragment;
    final Observable observable;

    SectionFragment$47(SectionFragment sectionFragment, Observable source) {
        super();
        this.fragment = sectionFragment;
        this.observable = source;
    }

    @Override
    public final void onPositive(DialogFragment dialog) {
        this.observable.subscribe(new SimpleSubscriber());
    }
}
