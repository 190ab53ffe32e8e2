/*
 * A section page shown when a section has no content. It wraps a no-content view that can show a
 * loading state. Display, score drawing and page-view tracking are turned off, and hideLoading can
 * be called from any thread because it posts to the UI thread.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.NoContentView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Page that shows up when a section has no content.
 */
public final class NoContentPage extends SectionPage {
    NoContentView noContentView;

    public NoContentPage(Context context, Section section, String sectionDebugInfo) {
        // The base page needs a group, so a placeholder is built from the first landscape template
        // and a synthetic item with the LOADING type.
        super(context, new Group(null, FlipboardApplication.instance.landscapeTemplates.get(0), new FeedItem("synthetic-client-unknown-item-type"), Group$Type.LOADING), section, sectionDebugInfo);
        setBackgroundColor(getResources().getColor(R.color.background_light));
        noContentView = (NoContentView) View.inflate(context, R.layout.no_content, null);
        noContentView.setSection(section);
        addItemView(noContentView);
    }

    @Override
    public boolean isDisplayEnabled() {
        return false;
    }

    @Override
    protected void drawScores(Canvas canvas) {
    }

    @Override
    public void trackPageView() {
    }

    /**
     * Posting to the UI thread lets background callers clear the loading indicator without
     * touching the view directly.
     */
    public void hideLoading() {
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noContentView.setLoading(false);
            }
        });
    }
}
