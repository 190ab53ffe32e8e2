/*
 * Listens to the ad manager and, for an AD_RECEIVED message, hands the ad to SectionFragment$52$1
 * on the UI thread. Every other message is ignored.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager$Message;
import flipboard.toolbox.MessageListener;

final class SectionFragment$52 implements MessageListener {

    SectionFragment$52(SectionFragment section) {
        fragment = section;
    }

    @Override
    public final void onMessage(Object source, Object message, Object data) {
        FLAdManager$Message adMessage = (FLAdManager$Message) message;
        Ad ad = (Ad) data;
        switch (adMessage) {
            case AD_RECEIVED:
                fragment.flipboardManager.runOnUiThread(new SectionFragment$52$1(this, ad));
                break;
            default:
                break;
        }
    }

    final SectionFragment fragment;


}
