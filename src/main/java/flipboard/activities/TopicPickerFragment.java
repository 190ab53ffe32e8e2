/*
 * Topic picker page where a user selects topics in a cloud, can search for more, and taps next to
 * follow them. onCreateView wires the cloud, buttons and search bar to helper listeners, which
 * reach back into the package-private view fields and flags. Search results arrive through
 * onCategoriesLoaded and are shown by UpdateCloudRunnable. The next button's listener sets
 * topicsSaved and addedCount, which onPause and onResume read for usage logging and default
 * sections, while impressionLogged pairs each exit event with an earlier enter event.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.app.R;
import flipboard.gui.FLSearchBar;
import flipboard.gui.FLTextView;
import flipboard.gui.SearchResultsListener;
import flipboard.gui.firstrun.CategoryPickerCloud;
import flipboard.gui.firstrun.CategoryPickerCloud$1;
import flipboard.gui.firstrun.CategoryPickerCloud$2;
import flipboard.gui.firstrun.FirstRunView$PageType;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.TopicInfo;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.Transformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$MethodEventData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public final class TopicPickerFragment extends PageFragment implements SearchResultsListener {
    FLSearchBar searchBar;
    CategoryPickerCloud topicCloud;
    FLTextView nextButton;
    FLTextView cancelButton;
    FLTextView titleView;

    /**
     * Set by the next-button listener once enough topics are chosen; onPause reports it as success
     * and then clears it.
     */
    boolean topicsSaved;
    /**
     * Recomputed on each next tap; onPause uses it to tag the exit event.
     */
    boolean existingUser;
    /**
     * Once true, onPause logs no further exit events.
     */
    public boolean followedTopics;
    /**
     * True between a visible and a hidden visibility change; gates the exit event in onPause.
     */
    private boolean impressionLogged;
    private String navFrom;

    /**
     * Created along with the fragment, so it already exists when onCreateView attaches it to the
     * next button.
     */
    View.OnClickListener clickListener = new NextButtonClickListener(this);

    /**
     * When non-null, the next button hands the chosen sections here instead of adding them to the
     * user and finishing the activity.
     */
    OnTopicsChosenListener topicSelectionListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments navFrom stays null and is passed as null to the usage events.
            navFrom = arguments.getString("extra_nav_from");
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the keyboard hidden on entry and pans the window rather than resizing it when the
        // keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_picker_page, container, false);
        topicCloud = (CategoryPickerCloud) view.findViewById(R.id.picker_topic_cloud);
        nextButton = (FLTextView) view.findViewById(R.id.category_next_button);
        nextButton.setOnClickListener(clickListener);

        titleView = (FLTextView) view.findViewById(R.id.generic_fragment_title);
        // The cloud's titleView field is pointed at the next button and its subtitleView at the
        // page title, so the cloud holds references to both.
        topicCloud.titleView = nextButton;
        topicCloud.subtitleView = titleView;
        final User currentUser = FlipboardManager.sharedInstance.currentUser;
        // Users with a uid outside the bundled-feed topic flow get a done button and no minimum;
        // everyone else sees how many topics they still need.
        if (currentUser.hasUid() && !BundledHomeFeedDialogExperiment.isInTopicPickerFlow()) {
            titleView.setText(topicCloud.getResources().getString(R.string.follow_some_topics));
            nextButton.setBackgroundResource(R.drawable.paperbutton_round);
            nextButton.setText(topicCloud.getContext().getString(R.string.done_button));
            nextButton.setTextColor(topicCloud.getResources().getColor(R.color.gray_dark));

            // Don't require the user to follow any topics if they're already logged in
            topicCloud.minimumTopicCount = 0;
        } else {
            titleView.setText(Format.format(topicCloud.getResources().getString(R.string.first_launch_follow_n_more_topics, topicCloud.minimumTopicCount)));
        }
        searchBar = (FLSearchBar) view.findViewById(R.id.picker_search_bar);
        cancelButton = (FLTextView) view.findViewById(R.id.category_cancel_button);

        searchBar.setSearchResultObserver(this);
        searchBar.setOnTouchListener(new SearchBarTouchListener(this));
        topicCloud.setOnTouchListener(new KeyboardHideTouchListener(this));
        searchBar.setKeyBoardCloseListener(new KeyboardCloseListener(this));
        // The cancel button doubles as the cloud's hintView, and its visibility is what
        // clearSearch checks to tell that search mode is active.
        topicCloud.hintView = cancelButton;
        topicCloud.hintView.setOnClickListener(new CategoryPickerCloud$2(topicCloud, searchBar));
        topicCloud.requestFocus();

        Bundle args = getArguments();
        final boolean isInAppPicker = args != null && args.getBoolean("is_inapp_picker");
        // In-app pickers for users who are not logged out fetch recommended topics on the
        // background scheduler, wait one second, and deliver them to the cloud on the main thread,
        // with the forViewClick transformer tied to the cloud view. Everyone else gets the cloud's
        // own refresh.
        if (isInAppPicker && !FlipboardManager.sharedInstance.currentUser.isLoggedOut()) {
            FlapService.getFlapNetwork().getRecommendedTopics(true, 400)
                    .subscribeOn(FlipboardManager.backgroundScheduler)
                    .delay(1L, TimeUnit.SECONDS)
                    .compose(Transformers.forViewClick(topicCloud))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CategoryPickerCloud$1(topicCloud));
        } else {
            topicCloud.refreshTopics();
        }
        return view;
    }

    // Returns true if search field has been reset
    public final boolean clearSearch() {
        // Acts only in search mode, marked by the cancel button being visible; otherwise it
        // returns false and leaves the views untouched. Rebuilding from getSelectedTopics restores
        // the picked topics after search results replaced the cloud.
        if (topicCloud != null && topicCloud.hintView != null && topicCloud.hintView.getVisibility() == View.VISIBLE) {
            searchBar.setText("");
            topicCloud.buildTopicCloud(topicCloud.getSelectedTopics());
            cancelButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public final void onCategoriesLoaded(List<SearchResultCategory> categories, boolean clearIfEmpty, long loadStartTime) {
        // Elapsed milliseconds since loadStartTime; for example, a start of 1000 and a current
        // time of 1350 give 350.
        long timeSpent = System.currentTimeMillis() - loadStartTime;
        int numberCategories = categories.size();
        final ArrayList<TopicInfo> newlySelected = new ArrayList<>();
        boolean topResultOffered = false;
        int numberItems = 0;
        // Only categories named topic, case ignored, become TopicInfo entries, and numberItems
        // counts just their items, while numberCategories counts every category. For example,
        // topic with 3 items and magazine with 5 give numberItems 3 and numberCategories 2.
        for (SearchResultCategory category : categories) {
            if (category.category.equalsIgnoreCase("topic")) {
                numberItems += category.searchResultItems.size();
                for (SearchResultItem item : category.searchResultItems) {
                    TopicInfo topicInfo = new TopicInfo();
                    topicInfo.feedType = "topic";
                    topicInfo.remoteid = (String) item.remoteid;
                    topicInfo.title = item.title;
                    newlySelected.add(topicInfo);
                }
            }
        }
        // The top-result flag looks only at the first category's name.
        if (!categories.isEmpty()) {
            String name = categories.get(0).category;
            topResultOffered = name.contains(SearchResultItem.FEED_TYPE_TOP_RESULT);
        }
        // A receive event with success 1 is logged only when clearIfEmpty is false.
        if (!clearIfEmpty) {
            logInitialSearch(timeSpent, searchBar.getText().toString(), numberItems, topResultOffered, numberCategories, true);
        }
        // The cloud update is posted through runOnUiThread rather than applied directly.
        FlipboardManager.sharedInstance.runOnUiThread(new UpdateCloudRunnable(this, newlySelected, clearIfEmpty));
    }

    @Override
    public final void onSearchSelected(long loadStartTime) {
        long timeSpent = System.currentTimeMillis() - loadStartTime;
        // Logs the selection as a search with zero items and categories and success 0.
        logInitialSearch(timeSpent, searchBar.getText().toString(), 0, false, 0, false);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Becoming visible logs an enter event and sets impressionLogged so onPause can log the
        // matching exit; logged-in users are tagged as existing.
        if (visible) {
            impressionLogged = true;
            UsageEvent event = UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.firstlaunch);
            event.set(UsageEvent$CommonEventData.type, FirstRunView$PageType.category_selector);
            event.set(UsageEvent$CommonEventData.nav_from, navFrom);
            User user = FlipboardManager.sharedInstance.currentUser;
            if (user.isLoggedIn()) {
                event.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.existing_user);
            } else {
                event.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user);
            }
            event.submit();
        } else {
            // Hiding clears impressionLogged, closes the keyboard and leaves search mode.
            impressionLogged = false;
            if (getActivity() != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                clearSearch();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Exit is logged only after an enter impression and only until topics have once been
        // followed. success shows whether next was accepted since the last pause, and tap_count is
        // the number of selected topics.
        if (impressionLogged && !followedTopics) {
            UsageEvent event = UsageEvent.create(UsageEvent$EventAction.exit, UsageEvent$EventCategory.firstlaunch);
            event.set(UsageEvent$CommonEventData.type, FirstRunView$PageType.category_selector);
            event.set(UsageEvent$CommonEventData.nav_from, navFrom);
            if (existingUser) {
                event.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.existing_user);
            } else {
                event.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user);
            }
            event.set(UsageEvent$CommonEventData.tap_count, topicCloud.getSelectedTopics().size());
            event.set(UsageEvent$CommonEventData.number_items, topicCloud.getShownItemsCount());
            if (topicsSaved) {
                event.set(UsageEvent$CommonEventData.success, 1);
            } else {
                event.set(UsageEvent$CommonEventData.success, 0);
            }
            // After a successful save, followedTopics suppresses every later exit event.
            if (topicsSaved) {
                followedTopics = true;
            }
            event.submit();
        }
        // Cleared on every pause, so a later pause reports success only for a new save.
        topicsSaved = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // If the bundled-feed flow is active and the picker added no sections, default sections
        // are added instead. The flow flag is then cleared on every resume.
        if (BundledHomeFeedDialogExperiment.isInTopicPickerFlow() && addedCount == 0) {
            BundledHomeFeedOnboarding.addDefaultSections();
        }

        // reset experiment status
        BundledHomeFeedDialogExperiment.setInTopicPickerFlow(false);
    }

    /**
     * Incremented by AddSectionsAction for each added section; it decides which add call is
     * flagged as the last one and whether onResume adds default sections.
     */
    int addedCount;

    /**
     * The arguments are read back in onCreate for the nav source and in onCreateView for the
     * in-app picker flag.
     */
    public static TopicPickerFragment newInstance(boolean isInAppPicker, String navFrom) {
        TopicPickerFragment fragment = new TopicPickerFragment();
        Bundle args = new Bundle(2);
        args.putString("extra_nav_from", navFrom);
        args.putBoolean("is_inapp_picker", isInAppPicker);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds and submits one search receive event; success and topResultOffered are sent as 1 or
     * 0.
     */
    private static void logInitialSearch(long timeSpent, String searchTerm, int numberItems, boolean topResultOffered, int numberCategories, boolean success) {
        UsageEvent.create(UsageEvent$EventAction.receive, UsageEvent$EventCategory.search)
                .set(UsageEvent$CommonEventData.number_items, numberItems)
                .set(UsageEvent$CommonEventData.item_type, "initial_search")
                .set(UsageEvent$CommonEventData.nav_from, "topic_picker")
                .set(UsageEvent$CommonEventData.success, success ? 1 : 0)
                .set(UsageEvent$CommonEventData.time_spent, timeSpent)
                .set(UsageEvent$CommonEventData.search_term, searchTerm)
                .set("top_result_offered", topResultOffered ? 1 : 0)
                .set("number_categories", numberCategories)
                .submit();
    }
}
