/*
 * Shows the sidebar subsections of one section for a named service, in a list inside a
 * ViewFlipper. onCreate requires the service name and a section that resolves from the section id.
 * It sets up the service prompt and a list backed by SubsectionAdapter, then maps the section's
 * sidebar groups into header and item rows on a computation thread and gives them to the adapter
 * on the main thread. onResume compares the account's subscription level with the one remembered.
 * On a change, it clears the adapter's cache and items and requests the section list again through
 * fetchSubsection. Back presses step the flipper back a page before leaving the activity.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import flipboard.app.R;
import flipboard.gui.ServicePromptView;
import flipboard.gui.TextDisplay;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.SectionListResult;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionListCallback;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SubsectionActivity extends FlipboardActivity {
    /**
     * Keys of the intent extras that onCreate reads. They are static but not final.
     */
    public static String SECTION_SERVICE = "service_name";
    public static String SECTION_ID = "section_id";

    /**
     * Replaced in onCreate by the extra's value, which may be null. A null id then fails the
     * section lookup and ends the activity.
     */
    String sectionId = "";
    String serviceName = null;
    SubsectionAdapter adapter;
    ViewFlipper viewFlipper;
    private User user;
    ConfigService configService;
    /**
     * The subscription level seen at the last check, or null when there was no account. onResume
     * compares against it and then updates it.
     */
    private String subscriptionLevel = null;
    ServicePromptView servicePrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // return is needed because finish alone does not stop the rest of onCreate from running.
        if (extras == null) {
            finish();
            return;
        }

        serviceName = extras.getString(SECTION_SERVICE);
        if (serviceName == null) {
            finish();
            return;
        }

        sectionId = extras.getString(SECTION_ID);

        setContentView(View.inflate(this, R.layout.choose_account_item, null));

        servicePrompt = (ServicePromptView) findViewById(R.id.service_prompt);
        servicePrompt.updateForService(serviceName, true);

        // The current level is recorded here so that the first onResume finds no change.
        Account account = FlipboardManager.sharedInstance.currentUser.getAccount(serviceName);
        if (account != null) {
            subscriptionLevel = account.userService.subscriptionLevel;
        }

        viewFlipper = (ViewFlipper) findViewById(R.id.choose_account_view_flipper);

        View listViewFlipperItem = View.inflate(this, R.layout.choose_account_item_list, null);

        // 20 is only the starting capacity; the list grows as rows are added.
        adapter = new SubsectionAdapter(this, new ArrayList<ContentDrawerListItem>(20));

        ListView listViewAvailableMagazines = (ListView) listViewFlipperItem.findViewById(R.id.list_view);
        listViewAvailableMagazines.setAdapter(adapter);

        // The empty container shows while the adapter has no rows, for example until the sidebar
        // items arrive.
        listViewAvailableMagazines.setEmptyView(listViewFlipperItem.findViewById(R.id.empty_container));
        listViewAvailableMagazines.setOnItemClickListener(adapter);

        viewFlipper.addView(listViewFlipperItem);

        user = FlipboardManager.sharedInstance.currentUser;

        // Without a matching section there is nothing to list, so the activity finishes before any
        // request is made.
        Section currentSection = user.getSectionByRemoteId(sectionId);
        if (currentSection == null) {
            finish();
            return;
        }

        configService = FlipboardManager.sharedInstance.getConfigService(String.valueOf(serviceName));

        // map runs on a computation thread. The result is switched back to the main thread before
        // it touches the adapter, which drives the ListView.
        currentSection.getSidebarObservable()
                .observeOn(Schedulers.computation())
                .map(new Func1<List<SidebarGroup>, List<ContentDrawerListItem>>() {
                    @Override
                    public List<ContentDrawerListItem> call(List<SidebarGroup> sidebarGroups) {
                        List<ContentDrawerListItem> newItems = new ArrayList<>(20);
                        for (SidebarGroup sidebarGroup : sidebarGroups) {
                            // Only render hints of type "sidebar" turn a group into rows. Groups
                            // with other hints, or with no items, add nothing.
                            for (SidebarGroup$RenderHints renderHints : sidebarGroup.renderHints) {
                                if (renderHints.type.equals("sidebar")) {
                                    List<FeedItem> items = sidebarGroup.getItems();
                                    if (!items.isEmpty()) {
                                        // For example, a group titled "Topics" with three titled
                                        // items yields one header row followed by three item rows.
                                        // An empty or null title yields the items with no header.
                                        if (sidebarGroup.title != null && sidebarGroup.title.length() > 0) {
                                            newItems.add(new ContentDrawerListItemHeader(sidebarGroup.title, null));
                                        }

                                        for (FeedItem item : items) {
                                            if (item.title != null) {
                                                newItems.add(item);
                                            }
                                            // Untitled items are left out of the list, but each
                                            // item still gets the image flag, the inverse of the
                                            // hint's showImages.
                                            item.setHideImageUrl(!renderHints.showImages);
                                        }
                                    }
                                }
                            }
                        }
                        return newItems;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ContentDrawerListItem>>() {
                    @Override
                    public void call(List<ContentDrawerListItem> newItems) {
                        adapter.setItems(newItems);
                        // The adapter is notified after swapping in the new list, so the ListView
                        // redraws.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Requests the section list for subsectionID. Results with items go to the adapter along with
     * the result's pageKey. An empty or null result writes the no-items text into the given view
     * and hides its spinner. A failure shows the generic error banner.
     */
    private void fetchSubsection(final SubsectionAdapter adapter, final String subsectionID, final View view) {
        FlipboardManager.sharedInstance.getFlap().requestSectionList(user, configService, subsectionID, new SectionListCallback() {
            @Override
            public void notifySuccess(final SectionListResult result) {
                // The callback's thread is not assumed, so the results are posted to the UI thread
                // before any view is touched.
                FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<ContentDrawerListItem> itemsWithoutAds = result.getItems();
                        if (itemsWithoutAds != null && !itemsWithoutAds.isEmpty()) {
                            // For the flipboard service the account is looked up before delivering
                            if (configService.id.equals("flipboard")) {
                                final String subsectionID = result.pageKey;
                                FlipboardManager.sharedInstance.currentUser.getAccount("flipboard");
                                deliverItems(itemsWithoutAds, subsectionID);
                            } else {
                                deliverItems(itemsWithoutAds, result.pageKey);
                            }
                        } else {
                            ((TextDisplay) view.findViewById(R.id.empty_text)).setText(getString(R.string.no_items));
                            view.findViewById(R.id.empty_spinner).setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                manager.runOnUiThread(new FailureHandler());
            }

            class FailureHandler implements Runnable {
                @Override
                public void run() {
                    getMessageBanner().showWithIcon(R.drawable.progress_fail, getString(R.string.flip_error_generic));
                }
            }

            void deliverItems(final List<ContentDrawerListItem> itemsWithoutAds, final String subsectionID) {
                FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSubsectionInfo(subsectionID);
                        adapter.addItemsAndReload(itemsWithoutAds);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Account account = FlipboardManager.sharedInstance.currentUser.getAccount(serviceName);
        // Starts from the remembered level, so with no account the comparison below finds no
        // change.
        String currentSubscriptionLevel = subscriptionLevel;
        if (account != null) {
            currentSubscriptionLevel = account.userService.subscriptionLevel;
        }

        // Compares in a null-safe way: true when exactly one side is null, or when both are set
        // and differ. For example, null to "basic" triggers a reload, while "basic" to "basic"
        // does not.
        if (subscriptionLevel == null ? currentSubscriptionLevel != null : !subscriptionLevel.equals(currentSubscriptionLevel)) {
            servicePrompt.updateForService(serviceName, true);

            // Start over
            SubsectionAdapter.resetCache();
            adapter.items.clear();
            // A newly inflated copy of the list layout supplies the empty container passed to
            // fetchSubsection. The request is made with a null subsection id.
            View view = View.inflate(this, R.layout.choose_account_item_list, null);
            fetchSubsection(adapter, null, view.findViewById(R.id.empty_container));
        }

        // Stored after the comparison, so the next onResume compares against the level just seen.
        subscriptionLevel = currentSubscriptionLevel;
    }

    @Override
    public void onBackPressed() {
        // Child 0 is the list page added in onCreate. Anywhere else, the flipper slides back one
        // page.
        if (viewFlipper.getCurrentView() == viewFlipper.getChildAt(0)) {
            // Showing first flipper item.
            super.onBackPressed();
        } else {
            View currentView = viewFlipper.getCurrentView();
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_start);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_end);
            viewFlipper.showPrevious();
            // Removed after showPrevious has moved off it, so the page that was showing is dropped
            // rather than kept in the flipper.
            viewFlipper.removeView(currentView);
        }
    }

    public void clickedOutside(View v) {
        finish();
        // Skips any enter animation and fades this activity out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected final void onBackPressedComplete() {
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Returns true when any group with a non-empty items list has a non-null render hint of type
     * "sidebar". A null list, or groups with no items, give false.
     */
    public static boolean hasSubsections(List<SidebarGroup> sidebarGroups) {
        if (sidebarGroups != null) {
            for (SidebarGroup sidebarGroup : sidebarGroups) {
                if (sidebarGroup.items != null && !sidebarGroup.items.isEmpty()) {
                    for (SidebarGroup$RenderHints sidebarGroupRenderHints : sidebarGroup.renderHints) {
                        if (sidebarGroupRenderHints != null && sidebarGroupRenderHints.type != null && sidebarGroupRenderHints.type.equals("sidebar")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The sidebar groups carried by the sidebar items among the given items, in order.
     */
    public static List<SidebarGroup> toSubsections(List<FeedItem> items) {
        List<SidebarGroup> groups = new ArrayList<>();
        for (FeedItem item : items) {
            // Only sidebar items with non-null groups contribute. An empty input list gives an
            // empty result.
            if (item.isSidebar() && item.groups != null) {
                groups.addAll(item.groups);
            }
        }
        return groups;
    }

    @Override
    public final String getScreenName() {
        return "subsection";
    }

}
