/*
 * Listens to the shared content drawer handler on behalf of the phone activity and routes each
 * message to it. Top-level and section invalidations carry the new items in the payload and are
 * shown through showItems, inside Runnables passed to the manager's runOnUiThread. A reset asks
 * the handler to reload. The login message and any other message change nothing.
 */
package flipboard.activities;

import flipboard.model.SectionListResult;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.ContentDrawerHandler$ContentDrawerHandlerMessage;
import flipboard.toolbox.MessageListener;
import flipboard.util.Log;

import java.util.List;

final class ContentDrawerPhoneActivity$1 implements MessageListener<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object> {
    final ContentDrawerPhoneActivity activity;

    ContentDrawerPhoneActivity$1(ContentDrawerPhoneActivity activity) {
        this.activity = activity;
    }

    @Override // flipboard.toolbox.MessageListener
    public final void onMessage(ContentDrawerHandler fromActivity, ContentDrawerHandler$ContentDrawerHandlerMessage message, Object o) {
        ContentDrawerHandler$ContentDrawerHandlerMessage contentDrawerHandlerMessage = message;
        switch (contentDrawerHandlerMessage) {
            case TOPLEVEL_INVALIDATED:
                // The payload o is captured by the Runnable, so the list that gets shown is the
                // one from this message, even if the Runnable runs later. It is cast unchecked to
                // a List.
                activity.manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showItems((List) o);
                    }
                });
                break;
            case SECTIONS_INVALIDATED:
                // This is skipped when the flipper has no children or there is no payload, so the
                // cast to SectionListResult below never sees null.
                if (activity.viewFlipper.getChildCount() > 0 && o != null) {
                    activity.manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SectionListResult result = (SectionListResult) o;
                            activity.showItems(result.getItems());
                        }
                    });
                }
                break;
            case SECTIONS_RESET:
                activity.manager.getContentDrawerHandler().reload();
                break;
            case FLIPBOARD_ACCOUNT_LOGGED_IN: {
                Log handlerLog = ContentDrawerHandler.log;
                break;
            }
            default:
                break;
        }
    }
}
