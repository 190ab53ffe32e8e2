/*
 * Builds pages for a list of groups and inserts them into the fragment's flip container. Groups
 * become pages in list order, and the group at skipIndex is left out. Ad groups become AdPage
 * instances holding an inflated ad item view, while other groups come from SectionViewFactory.
 * Each page is then configured, bound and added with a SectionFragment$13$1 generator, so the
 * container can rebuild it from its group. If the fragment has no activity or no flip view,
 * nothing is added.
 */
package flipboard.gui.section;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.flipping.FlipContainer;
import flipboard.gui.item.AdItemView;
import flipboard.service.AdInfo;
import flipboard.service.FLAdManager;
import flipboard.toolbox.ViewUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

final class SectionFragment$13 implements Runnable {
    final SectionFragment fragment;
    final List groups;
    /**
     * Index into groups of the one group left out; a value outside the list's range skips nothing.
     */
    final int skipIndex;
    final Context context;
    /**
     * Position in the built page list, not in groups, from which container indexes are moved up by
     * one.
     */
    final int shiftIndex;

    SectionFragment$13(SectionFragment fragment, List list, int skipIndex, Context context, int shiftIndex) {
        this.fragment = fragment;
        this.groups = list;
        this.skipIndex = skipIndex;
        this.context = context;
        this.shiftIndex = shiftIndex;
    }

    @Override
    public final void run() {
        int i = 0;
        ArrayList arrayList = new ArrayList(this.groups.size());
        FragmentActivity activity = this.fragment.getActivity();
        // A fragment with no activity makes the run do nothing.
        if (activity != null) {
            for (int i2 = 0; i2 < this.groups.size(); i2++) {
                if (i2 != this.skipIndex) {
                    Group group = (Group) this.groups.get(i2);
                    if (group instanceof Group$AdGroup) {
                        AdInfo adInfo = ((Group$AdGroup) group).adInfo;
                        // An ad group without a loaded ad produces no page, so the page list can
                        // be shorter than the group list, and shiftIndex counts only the pages
                        // built.
                        if (adInfo.ad != null) {
                            AdPage adPage = new AdPage(activity, group, this.fragment.section, this.fragment.navFrom, adInfo.ad);
                            AdItemView adItemView = (AdItemView) View.inflate(activity, R.layout.item_ad, null);
                            int screenWidth = ViewUtil.getScreenWidth();
                            boolean z = this.fragment.flipboardManager.useBackgroundExecutor;
                            adItemView.setAd(adInfo, screenWidth, ViewUtil.getScreenHeight(activity));
                            adPage.addItemView(adItemView);
                            adPage.headerFullBleed = true;
                            arrayList.add(adPage);
                        }
                    } else {
                        arrayList.add(SectionViewFactory.getPageForGroup((FlipboardActivity) this.context, this.fragment.section, group, this.fragment.itemCount, this.fragment, this.fragment, this.fragment.navFrom));
                    }
                }
            }
            FlipContainer flipView = this.fragment.getFlipView();
            if (flipView != null) {
                int i3 = 0;
                // i3 becomes 1 once i reaches shiftIndex and stays 1, which leaves one free slot
                // before the later pages. For example, with three pages and shiftIndex 1, the
                // pages go to container indexes 0, 2 and 3.
                while (i < arrayList.size()) {
                    if (i == this.shiftIndex) {
                        i3 = 1;
                    }
                    SectionPage sectionPage = (SectionPage) arrayList.get(i);
                    if (sectionPage != null) {
                        if (!(sectionPage instanceof AdPage)) {
                            sectionPage.setScrubber(this.fragment.scrubber);
                        } else {
                            Log log = FLAdManager.log;
                            Integer.valueOf(i);
                        }
                        Group group2 = sectionPage.group;
                        sectionPage.setIsOpenedFromThirdParty(this.fragment.launchedFromThirdParty);
                        sectionPage.updateHeader();
                        sectionPage.bindItems();
                        // The generator captures this page's own group, so the container can
                        // recreate the page later.
                        flipView.addFlippableView(i + i3, sectionPage, new SectionFragment$13$1(this, group2));
                    }
                    i++;
                }
            }
        }
    }
}
