/*
 * A section page that holds an ad. The constructor hides the inherited header and marks the page
 * as an image page, and page-view tracking and score drawing do nothing.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import flipboard.model.Ad;
import flipboard.service.Section;

public final class AdPage extends SectionPage {
    private Ad ad;

    public AdPage(Context context, Group group, Section section, String sectionDebugInfo, Ad ad) {
        super(context, group, section, sectionDebugInfo);
        this.ad = ad;
        headerView.getView().setVisibility(View.GONE);
        setIsImagePage(true);
    }

    public Ad getAd() {
        return ad;
    }

    @Override
    public void trackPageView() {
    }

    @Override
    protected void drawScores(Canvas canvas) {
    }
}
