/*
 * A fragment that shows the magazines of one section in a dynamic grid. newInstance stores the
 * section id and navigation origin as arguments, and onCreate reads them back to resolve the
 * section. onCreateView builds the grid, sends taps to magazine opening or magazine creation, and
 * fills the grid from the section's sidebar stream. navFrom is passed through to both navigation
 * calls.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.BaseFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.section.component.MagazineActionListener;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.model.Magazine;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.FlipboardNavigator;

import java.util.List;

public final class MagazineGridFragment extends BaseFragment {
    private Section section;
    String navFrom;

    /**
     * The two argument keys written here must match the keys read in onCreate.
     */
    public static MagazineGridFragment newInstance(String sectionId, String navFrom) {
        MagazineGridFragment fragment = new MagazineGridFragment();
        Bundle args = new Bundle();
        args.putString("extra_section_id", sectionId);
        args.putString("extra_nav_from", navFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            navFrom = args.getString("extra_nav_from");
            String sectionId = getArguments().getString("extra_section_id");
            // The section is only resolved when arguments exist, so onCreateView relies on the
            // fragment having been built through newInstance.
            section = FlipboardManager.sharedInstance.currentUser.getOrCreateSection(sectionId);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid is created in code rather than inflated, and it is the fragment's whole view.
        FLDynamicGridView gridView = new FLDynamicGridView(getActivity());
        final MagazineGridComponent component = new MagazineGridComponent(gridView);
        component.listener = new MagazineActionListener() {
            @Override
            public void onMagazineSelected(Magazine magazine) {
                // The activity is cast to FlipboardActivity, so this fragment must be hosted by one.
                FlipboardNavigator.openMagazine((FlipboardActivity) getActivity(), magazine, navFrom);
            }

            @Override
            public void onCreateMagazine() {
                FlipboardNavigator.openCreateMagazineFrom((FlipboardActivity) getActivity(), navFrom, false);
            }
        };
        // On each sidebar emission only the first group is used. A null or empty sidebar, a null
        // first group, or a group with no items leaves the grid as it was.
        section.getSidebarObservable().subscribe(new rx.functions.Action1() {
            @Override public void call(Object o) {
                List<SidebarGroup> sidebar = (List<SidebarGroup>) o;

                if (sidebar != null && !sidebar.isEmpty()) {
                    SidebarGroup group = sidebar.get(0);
                    if (group != null && group.items != null && !group.items.isEmpty()) {
                        component.setMagazines(Magazine.convertFeedItemListToMagazineList(group.items), false);
                    }
                }
            }
        });
        return gridView;
    }
}
