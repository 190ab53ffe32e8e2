/*
 * Builds a TocView in code with one first page (the cover page on tablets) and the user's
 * sections, and keeps it in step by observing the user. The observer is added in onCreate and
 * removed in onDestroy. Section changes are posted through manager.runOnUiThread before the view
 * is updated. A back press leaves edit mode before it leaves the screen.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.flipping.FlipTransitionView;
import flipboard.gui.flipping.PreDrawScheduler;
import flipboard.gui.toc.TOCPage;
import flipboard.gui.toc.TocView;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.toolbox.MessageListener;

/**
 * The table of contents as the root screen (tablets, or phones with the tab home turned off): the
 * user's sections as tiles on pages to flip through, on tablets after the cover stories.
 */
public class TOCActivity extends FlipboardActivity {
    TocView tocView;
    private MessageListener<User, User$Message, Object> userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tocView = new TocView(this);
        tocView.addPage((TOCPage) View.inflate(this, FlipboardApplication.instance.tablet ? R.layout.toc_cover_page_tablet : R.layout.toc_page, null));
        tocView.setSections(manager.currentUser.sections);
        setContentView(tocView);
        // the first page's flip waits until the pages are laid out
        FlipTransitionView transition = new FlipTransitionView(tocView.flipContainer, tocView.flipContainer.renderer, tocView.flipContainer.getCurrentView());
        transition.ready = false;
        tocView.getViewTreeObserver().addOnPreDrawListener(new PreDrawScheduler(tocView.flipContainer, tocView, transition));
        userListener = new MessageListener<User, User$Message, Object>() {
            @Override
            public void onMessage(User user, User$Message message, Object data) {
                // Only the three section messages redraw the view; every other message is ignored.
                if (message == User$Message.SECTIONS_CHANGED || message == User$Message.SECTION_ADDED || message == User$Message.SECTION_REMOVED) {
                    manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The sections are read when the runnable runs, not when the message
                            // arrived, so each queued update shows the latest list.
                            tocView.setSections(manager.currentUser.sections);
                        }
                    });
                }
            }
        };
        // This registration is paired with removeObserver in onDestroy, so the user keeps no
        // listener for a destroyed screen.
        manager.currentUser.addObserver(userListener);
    }

    /** Fetches every section of the user again. */
    public void refresh() {
        manager.currentUser.refreshSections(false);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and only closes the screen when not editing.
        if (tocView.isEditing()) {
            tocView.setEditing(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        manager.currentUser.removeObserver(userListener);
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "toc";
    }
}
