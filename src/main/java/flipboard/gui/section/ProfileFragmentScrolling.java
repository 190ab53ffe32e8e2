/*
 * Shows the current user's profile tab, choosing a logged-in layout or an anonymous layout by
 * whether the user has a "flipboard" account. The logged-in layout puts the profile header above a
 * magazine grid. The anonymous layout gets create-account and login handlers. onCreate registers a
 * manager listener and a user observer, and refreshProfileView then swaps a freshly built view
 * into the fixed container. Clicks on header metrics go through onMetricClicked, which either
 * scrolls the grid or opens another screen. Creating a magazine returns through a result listener
 * that scrolls the grid to the top.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.PageFragment;
import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.HeaderViewUtil;
import flipboard.gui.section.component.MagazineActionListener;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.gui.section.component.MetricClickListener;
import flipboard.gui.section.header.ConfirmEmailHeaderView;
import flipboard.gui.section.header.ProfileHeaderView;
import flipboard.model.Magazine;
import flipboard.model.Metric;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.util.FlipboardNavigator;

import java.util.Arrays;
import java.util.List;

public class ProfileFragmentScrolling extends PageFragment implements MagazineActionListener,
        MetricClickListener {
    /**
     * Returned by getClickableMetricTypes, and each entry has a matching case in onMetricClicked.
     */
    private final static List<String> clickableMetricTypes = Arrays.asList("articles",
            "magazineCount", "follower", "favorite");

    @Bind(R.id.header_view)
    protected ProfileHeaderView headerView;
    /**
     * Null until createProfileView builds the logged-in layout. onMetricClicked checks it for null
     * before use.
     */
    MagazineGridComponent magazineGrid;

    /**
     * Both listeners are added in onCreate() and removed in onDestroy(), and both must be removed
     * there too, or the manager and user keep a reference to this fragment.
     */
    private AccountMessageListener managerListener = new AccountMessageListener(this);
    private MagazinesChangedListener userListener = new MagazinesChangedListener(this);

    /**
     * The fragment's root view stays the same across refreshes. Only its single child is replaced.
     */
    FrameLayout container;

    public static ProfileFragmentScrolling newInstance() {
        return new ProfileFragmentScrolling();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlipboardManager.sharedInstance.addListener(managerListener);
        FlipboardManager.sharedInstance.currentUser.addObserver(userListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content is wrapped in a FrameLayout so that ProfileFragmentScrolling$1 can replace
        // the profile view without recreating the fragment's view.
        this.container = new FrameLayout(getActivity());
        this.container.addView(createProfileView(inflater, this.container));
        return this.container;
    }

    // Rebuilds the profile view on the main thread.
    void refreshProfileView() {
        FlipboardManager.sharedInstance.runOnUiThread(new ProfileFragmentScrolling$1(this));
    }

    /**
     * The inflater and parent passed in are used only to inflate the top-level layout. headerView
     * must be bound by ButterKnife before it is used further down, so both branches bind first.
     */
    View createProfileView(LayoutInflater inflater, ViewGroup container) {
        View view;
        User user = FlipboardManager.sharedInstance.currentUser;
        Account flipboardAccount = user.getAccount("flipboard");
        boolean isLoggedIn = flipboardAccount != null;
        if (isLoggedIn) {
            view = inflater.inflate(R.layout.tab_profile, container, false);
            View header;
            if (ConfirmEmailHeaderView.shouldPromptConfirmEmail(user)) {
                // The header is inflated with no parent because it is attached as the grid's
                // header view, not as a child of container.
                header = inflater.inflate(R.layout.tab_profile_header_with_confirm_email, null);
                ConfirmEmailHeaderView confirmEmailHeaderView = (ConfirmEmailHeaderView) header.findViewById(R.id.confirm_email_view);
                confirmEmailHeaderView.setActivity((FlipboardActivity) getActivity());
            } else {
                header = inflater.inflate(R.layout.tab_profile_header, null);
            }

            // Binding to the header fills headerView and wires the find-friends and settings click
            // handlers found inside it.
            ButterKnife.bind(this, header);

            FLDynamicGridView gridView = (FLDynamicGridView) view.findViewById(R.id.profile_tab_magazine_grid);
            magazineGrid = new MagazineGridComponent(gridView);
            // This makes the grid call back into onMagazineSelected and onCreateMagazine.
            magazineGrid.listener = this;

            // The find-friends button is hidden in both layouts when the config setting
            // EnableSuggestedFollows is off.
            if (!FlipboardManager.sharedInstance.getConfigSetting().EnableSuggestedFollows) {
                header.findViewById(R.id.find_friends_button).setVisibility(View.GONE);
            }

            magazineGrid.gridView.setHeaderView(header);
        } else {
            view = inflater.inflate(R.layout.tab_profile_anonymous, container, false);

            ButterKnife.bind(this, view);

            if (!FlipboardManager.sharedInstance.getConfigSetting().EnableSuggestedFollows) {
                view.findViewById(R.id.find_friends_button).setVisibility(View.GONE);
            }

            headerView.setBackgroundColor(Color.WHITE);
            // The login and create-account clicks live in a separate handler object, so this
            // layout is bound a second time with that handler as the target.
            ButterKnife.bind(new ProfileFragmentScrolling$AccountLoginViewClickHandler(this), view);
        }

        headerView.setOnMetricClickListener(this);
        // In the anonymous branch, flipboardAccount is null here.
        headerView.bindAccount(flipboardAccount, user.uid);

        // This step is skipped when no grid has been built. Otherwise the grid is filled with
        // every magazine the user has.
        if (magazineGrid != null) {
            magazineGrid.setMagazines(user.getAllMagazines(), true);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlipboardManager.sharedInstance.removeListener(managerListener);
        FlipboardManager.sharedInstance.currentUser.removeListener(userListener);
    }

    @Override
    public List<String> getClickableMetricTypes() {
        return clickableMetricTypes;
    }

    @Override
    public void onMetricClicked(Metric metric) {
        User user = FlipboardManager.sharedInstance.currentUser;
        // Metric clicks do nothing for a logged-out user.
        if (user.isLoggedOut()) {
            return;
        }
        switch (metric.type) {
            case "magazineCount":
                if (magazineGrid != null) {
                    FLDynamicGridView gridView = magazineGrid.gridView;
                    // When the grid has a header, the scroll target is numColumns instead of 0.
                    // For example, with 3 columns it scrolls to position 3, skipping the first 3
                    // positions.
                    gridView.smoothScrollToPositionFromTop(HeaderViewUtil.getHeaderView(gridView.headerInfo) == null ? 0 : gridView.numColumns, 0);
                }
                break;
            case "articles":
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                Account account = FlipboardManager.sharedInstance.currentUser.getAccount("flipboard");
                // Opens the section for the user's own "flipboard" account.
                FlipboardNavigator.openSectionWithSource(activity, new Section(account), null);
                break;
            case "follower":
                account = user.getAccount("flipboard");
                // Navigation happens only when the user has a uid. metric.raw is passed along with
                // the uid and the account name.
                if (user.uid != null) {
                    FlipboardNavigator.openFollowers((FlipboardActivity) getActivity(), user.uid, account.getName(), metric.raw);
                }
                break;
            case "favorite":
                if (user.uid != null) {
                    FlipboardNavigator.openLikes((FlipboardActivity) getActivity(), user.uid, "profile");
                }
                break;
        }
    }

    @SuppressWarnings("unused") // Butterknife
    @OnClick(R.id.find_friends_button)
    public void onClickFindFriends() {
        // Opens the profile screen for the current user's uid, with "profile" as the source.
        FlipboardNavigator.openProfile(getActivity(), FlipboardManager.sharedInstance.currentUser.uid, "profile");
    }

    @SuppressWarnings("unused") // Butterknife
    @OnClick(R.id.settings_button)
    public void onClickSettings() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @Override
    public void onMagazineSelected(Magazine magazine) {
        FlipboardNavigator.openMagazine((FlipboardActivity) getActivity(), magazine, UsageEvent$SectionNavFrom.profile.name());
    }

    @Override
    public void onCreateMagazine() {
        // The request code 19632 is checked in ProfileFragmentScrolling$2. On RESULT_OK that
        // listener scrolls the grid to the top.
        FlipboardNavigator.openCreateMagazine((FlipboardActivity) getActivity(), UsageEvent$SectionNavFrom.profile.name(), false, null, null, 19632, new ProfileFragmentScrolling$2(this));
    }
}
