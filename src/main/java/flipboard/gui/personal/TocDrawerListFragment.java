/*
 * Lists the current user's sections in the drawer, narrowed by a TocDrawerListFragment$Filter
 * carried in the fragment arguments. newInstance stores the filter's name and onCreate restores
 * it. onCreateView then builds a fresh adapter over the user's sections and, for TOPICS and
 * PEOPLE, adds an empty-state view, plus a find-more header when EnableSuggestedFollows is set.
 * The user's SECTIONS_CHANGED messages re-filter the adapter on the UI thread, and tapping a row
 * opens that section.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.PageFragment;
import flipboard.app.R;
import flipboard.gui.EditableListView;
import flipboard.gui.FLTextView;
import flipboard.gui.GenericEducationView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.util.FlipboardNavigator;

/** A filtered list of the user's sections, shown in the left navigation drawer */
public final class TocDrawerListFragment extends PageFragment implements AdapterView.OnItemClickListener, MessageListener {

    TocDrawerListFragment$Filter filter;
    TocDrawerAdapter adapter;

    /**
     * Bundle arguments survive fragment re-creation, unlike fields. onCreate's valueOf throws if
     * the stored name matches no constant.
     */
    public static TocDrawerListFragment newInstance(TocDrawerListFragment$Filter filter) {
        Bundle args = new Bundle();
        args.putString("filter", filter.name());

        TocDrawerListFragment fragment = new TocDrawerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only a logged-in user is listened to, but onDestroy() always removes the listener from the current
     * user.
     */
    public TocDrawerListFragment() {
        User user = FlipboardManager.sharedInstance.currentUser;
        if (user != null && user.isLoggedIn()) {
            user.addListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = TocDrawerListFragment$Filter.valueOf(getArguments().getString("filter"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragmentRoot;
        Context context = inflater.getContext();
        final EditableListView listView = (EditableListView) View.inflate(context, R.layout.left_drawer_listview, null);
        fragmentRoot = listView;

        // The adapter is rebuilt per view and cleared in onDestroyView(), so section updates arriving with no
        // view are dropped.
        adapter = new TocDrawerAdapter(this, (byte) 0);
        // The adapter is filled from the user's sections at once; later changes arrive through
        // onMessage.
        adapter.filterSections(FlipboardManager.sharedInstance.currentUser.sections);

        if ((filter == TocDrawerListFragment$Filter.TOPICS || filter == TocDrawerListFragment$Filter.PEOPLE)
                && FlipboardManager.sharedInstance.getConfigSetting().EnableSuggestedFollows) {
            View header = View.inflate(context, R.layout.find_more_link_header, null);
            FLTextView findMorePeopleHeaderTitle = (FLTextView) header.findViewById(R.id.find_more_text);
            if (filter == TocDrawerListFragment$Filter.TOPICS) {
                findMorePeopleHeaderTitle.setText(R.string.scrolling_toc_find_topics_header_title);
            } else if (filter == TocDrawerListFragment$Filter.PEOPLE) {
                findMorePeopleHeaderTitle.setText(R.string.scrolling_toc_find_friends_header_title);
            }

            findMorePeopleHeaderTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header exists only for TOPICS and PEOPLE, so the else branch is the
                    // PEOPLE case. It opens GenericFragmentActivity with argument 5 and the
                    // current user's uid.
                    if (filter == TocDrawerListFragment$Filter.TOPICS) {
                        FlipboardNavigator.openFragmentFrom(getActivity(), "toc_topics");
                    } else {
                        getActivity().startActivity(GenericFragmentActivity.createIntent(getActivity(), null, 5)
                                .putExtra("uid", FlipboardManager.sharedInstance.currentUser.uid));
                    }
                }
            });
            listView.setDivider(null);
            listView.addHeaderView(header);
        }

        // setAdapter follows addHeaderView because ListView on older Android versions rejects
        // headers added after an adapter is set.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        if (filter == TocDrawerListFragment$Filter.TOPICS) {
            listView.setSelector(R.drawable.rich_item_white_selector);
            listView.setDrawSelectorOnTop(true);
        }

        // For TOPICS and PEOPLE the list sits over an empty-state view in a FrameLayout. While the
        // adapter has no sections, ListView hides itself and shows that view, which also hides the
        // find-more header.
        if (filter == TocDrawerListFragment$Filter.TOPICS || filter == TocDrawerListFragment$Filter.PEOPLE) {
            FrameLayout container2 = new FrameLayout(context);
            GenericEducationView<TocDrawerListFragment$Filter> emptyView = new TocSubEmptyStateView(getActivity());
            emptyView.setItem(filter);
            listView.setEmptyView(emptyView);
            container2.addView(emptyView);
            container2.addView(fragmentRoot);
            fragmentRoot = container2;
        }

        return fragmentRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlipboardManager.sharedInstance.currentUser.removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a header added, getItemAtPosition accounts for the header offset and returns null
        // for the header row itself, which the null check skips.
        Section section = (Section) parent.getItemAtPosition(position);
        if (section != null) {
            FlipboardNavigator.openSectionWithSource((FlipboardActivity) getActivity(), section, UsageEvent$SectionNavFrom.toc.toString());
        }
    }

    @Override
    public void onMessage(Object arg1, Object arg2, Object arg3) {
        // Only SECTIONS_CHANGED matters. The adapter is touched only on the UI thread, so
        // re-filtering is posted there whichever thread sent the message.
        if ((User$Message) arg2 == User$Message.SECTIONS_CHANGED) {
            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onDestroyView may have cleared the adapter between posting and running.
                    if (adapter != null) {
                        adapter.filterSections(FlipboardManager.sharedInstance.currentUser.sections);
                    }
                }
            });
        }
    }
}
