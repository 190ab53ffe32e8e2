/*
 * Handles a debug menu for the page shown in a section's flip view, where each index from 0 to 5
 * runs one tool on the current page's group or on the tapped item view. The tools open a JSON
 * explorer for the item, rebuild the group, print layout scores, force the page to lay out again,
 * open the phone layout picker handled by SectionFragment$51$2, or check for duplicates. The
 * current page index is read on every click, so the group acted on is the one showing when the
 * option is picked.
 */
package flipboard.gui.section;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.JsonExplorerActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.ImageToast;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.flipping.FlipView;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.item.PostItemView;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SectionFragment$51 implements DialogInterface.OnClickListener {

    SectionFragment$51(SectionFragment sectionFragment, FlipView flipper, View view) {
        fragment = sectionFragment;
        flipView = flipper;
        itemView = view;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        // The flip view's current index also indexes the fragment's groups, so both must stay
        // aligned page for page.
        int j = flipView.getCurrentViewIndex();
        Group group = (Group)fragment.groups.get(j);
        if(i == 0) {
            Intent intent = new Intent(fragment.getActivity(), JsonExplorerActivity.class);
            intent.putExtra("feedItemId", ((DetailItem)itemView).getItem().id);
            intent.putExtra("sectionId", fragment.section.tocSection.remoteid);
            fragment.startActivity(intent);
        } else 
        if(i == 1) {
            // These are the groups before the current page; for example, j = 3 gives groups 0 to
            // 2, and the first page (j = 0) gets an empty list. A sidebar group, if present, is
            // passed as the only header.
            List list = j <= 0 ? Collections.emptyList() : fragment.groups.subList(0, j);
            List headerList = Collections.EMPTY_LIST;
            if(group.sidebarGroup != null) {
                headerList = Collections.singletonList(group.sidebarGroup);
            }
            // The group's items go in as a new ArrayList, so changes the builder makes to that
            // list do not reach group.items.
            SectionGroupBuilder.createGroup(fragment.section, new ArrayList(group.items), list, headerList, fragment.getPageWidth(), fragment.getPageHeight());
        } else 
        if(i == 2) {
            FeedItem item = (FeedItem)itemView.getTag();
            // The item's position k in the group indexes the template's areas, so the k-th area is
            // scored for the k-th item. An item not found in the group (k = -1) prints nothing.
            int k = group.items.indexOf(item);
            if(k >= 0) {
                int width = flipView.getWidth();
                int height = flipView.getHeight();
                SectionPageTemplate$Area area = (SectionPageTemplate$Area)group.template.getAreas(true).get(k);
                SectionFragment sectionFragment = fragment;
                System.out.println((new StringBuilder()).append("current score: ").append(Group.computeScore(width, height, area, sectionFragment.section, item, true, null)).toString());
                // Prints the same item's score in the first area of the backup template, for
                // comparison with its current area.
                System.out.println((new StringBuilder()).append("1up score: ").append(Group.computeScore(flipView.getWidth(), flipView.getHeight(), (SectionPageTemplate$Area)SectionGroupBuilder.getBackupTemplate().getAreas(true).get(0), fragment.section, item, true, null)).toString());
            }
        } else 
        if(i == 3) {
            ViewGroup viewGroup = (ViewGroup)flipView.getCurrentView();
            // The page is marked for layout before each descendant is visited. Layout and a redraw
            // are then requested, so the whole page is measured and drawn again.
            viewGroup.forceLayout();
            FlipboardUtil.forEachDescendant(viewGroup, new SectionFragment$51$1(this));
            viewGroup.requestLayout();
            viewGroup.invalidate();
        } else 
        if(i == 4) {
            if((itemView instanceof PostItemView) && FlipboardApplication.instance.isPhone()) {
                // This dialog is dismissed before the layout picker opens, and the picker's
                // listener keeps this one as its outer.
                dialogInterface.dismiss();
                (new DialogBuilder(fragment.getActivity())).setItems(new String[] {
                    "Image top", "Image right", "Image right (full height)", "Full bleed", "No Image", "Reset"
                }, new SectionFragment$51$2(this)).show();
            } else {
                ImageToast.showErrorToast((FlipboardActivity) fragment.getActivity(), "Sorry, only works for post items and phone");
            }
        } else 
        if(i == 5) {
            SectionFragment.checkDuplicates(fragment);
        }
    }

    final SectionFragment fragment;
    final FlipView flipView;
    final View itemView;


}
