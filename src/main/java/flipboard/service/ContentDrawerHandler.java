/*
 * Loads contentGuide.json through FlipboardManager's file loading and turns it into the top-level
 * folder list that observers receive. The constructor registers with the shared manager and starts
 * a load, so the manager must exist first. The handler also turns the manager's section and
 * account messages into drawer messages, so screens only need to listen here.
 */
package flipboard.service;

import android.content.Context;

import flipboard.json.JsonMapper;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ContentDrawerListItem;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.Observable;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the content guide: the top-level folders from contentGuide.json. Observers hear when they
 * change, and when the user's sections or Flipboard account change.
 */
public final class ContentDrawerHandler extends Observable<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object>
        implements RemoteFileListener, MessageListener<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object> {
    public static final Log log = Log.getLog("contentdrawer");

    final Context context;

    /** True once a content guide screen was opened, so its saved state may be restored. */
    public boolean contentDrawerOpened;

    /**
     * Replaced by a new list on each successful load and null until the first; observers receive
     * this same list object.
     */
    public List<ContentDrawerListItem> topLevelItems;

    public ContentDrawerHandler(Context context) {
        this.context = context;
        FlipboardManager.sharedInstance.addListener(this);
        reload();
    }

    /** Delivers the content guide again, at once when it is loaded, otherwise once it loads. */
    public final void reload() {
        // This handler is passed as the listener, so the outcome arrives in onContentBytes,
        // onContentString or onError.
        FlipboardManager.sharedInstance.loadFile("contentGuide.json", this);
    }

    @Override
    public final void onContentBytes(String watchedName, byte[] buffer, boolean isTemporary) {
        // A buffer with no parsed guide or no sections keeps the previous folders and notifies no
        // one.
        ConfigContentGuide guide = JsonMapper.fromJson(buffer, ConfigContentGuide.class);
        if (guide == null || guide.sections == null) {
            log.warn("no sections in %s", watchedName);
            return;
        }
        if (guide.editions != null) {
            // The editions are applied before observers hear about the new folders.
            FlipboardManager.sharedInstance.setCurrentEdition(guide.editions);
        }
        // Copied into a new list, so observers do not hold the parsed guide's own list.
        topLevelItems = new ArrayList<ContentDrawerListItem>(guide.sections);
        notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, topLevelItems);
    }

    @Override
    public final void onContentString(String message) {
        log.warn("content guide: %s", message);
    }

    @Override
    public final void onError(String message) {
        log.warn("content guide failed: %s", message);
    }

    @Override
    public final void onMessage(FlipboardManager manager, FlipboardManager$SectionsAndAccountMessage message, Object data) {
        switch (message) {
            // Only these messages are passed on: account creation and account update both become
            // FLIPBOARD_ACCOUNT_LOGGED_IN, and other messages are dropped.
            case RESET_SECTIONS:
                notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.SECTIONS_RESET, null);
                break;
            case FLIPBOARD_ACCOUNT_CREATED:
            case FLIPBOARD_ACCOUNT_UPDATED:
                notifyObservers(ContentDrawerHandler$ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, null);
                break;
            default:
                break;
        }
    }
}
