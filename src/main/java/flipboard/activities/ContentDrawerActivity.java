/*
 * Base activity for the content guide: it picks the phone or tablet layout, turns list clicks into
 * navigation, and pushes ContentDrawerView menus onto viewFlipper as the user drills into folders,
 * services and section lists. Each click is routed by the item's disabled state and type. The
 * result is one of: opening a section through openSection, pushing a new menu, starting a login or
 * account flow, or showing a social card fragment. Section lists are fetched by loadItems, whose
 * callback fills the menu that was pushed. State passes through FlipboardManager.sharedInstance:
 * onStop saves the instance state to savedExtras, and restoreSavedState replays and clears it on
 * the next create.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.ImageToast;
import flipboard.gui.SearchCategoryItem;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SectionListItem;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.usage.UsageLogger;
import flipboard.util.FlipboardNavigator;
import flipboard.util.Log;

public abstract class ContentDrawerActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {

    public static Log log = Log.getLog("contentdrawer");

    /**
     * Holds the drill-down views: each menu, account view or fragment container opened from a
     * click is added or pushed here, and the phone subclass reads it for back handling and state
     * saving.
     */
    protected FLViewFlipper viewFlipper;

    /**
     * The contentDrawerOpened flag set on the shared handler is what restoreSavedState checks
     * before replaying savedExtras. A subclass must therefore call super.onCreate before it calls
     * restoreSavedState.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FlipboardApplication.instance.tablet) {
            setContentView(R.layout.content_drawer_tablet);
        } else {
            setContentView(R.layout.content_drawer);
        }
        this.viewFlipper = (FLViewFlipper) findViewById(R.id.content_drawer_drill_down_view_flipper);

        this.manager.getContentDrawerHandler().contentDrawerOpened = true;
        HintManager.instance.logHintAction("openedContentGuide");
    }

    /**
     * Runs only on a fresh create with a null bundle, because with a bundle Android restores the
     * state itself. Both savedExtras and contentDrawerItems are cleared after the replay, so a
     * later create does not apply the same state a second time.
     */
    protected final void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            ContentDrawerHandler drawerHandler = this.manager.getContentDrawerHandler();
            // On load, restore the state that was saved in onStop() while the content guide was open
            if (drawerHandler.contentDrawerOpened && FlipboardManager.sharedInstance.savedExtras != null) {
                onRestoreInstanceState(FlipboardManager.sharedInstance.savedExtras);
                FlipboardManager.sharedInstance.savedExtras = null;
                FlipboardManager.sharedInstance.contentDrawerItems = null;
            }
        }
    }

    /**
     * The clicked view's tag must hold a ContentDrawerListItem. The section opens with the same
     * contentGuide usage source that list clicks use.
     */
    public void onBrickClicked(View view) {
        ContentDrawerListItem item = (ContentDrawerListItem) view.getTag();
        Section section = Section.fromListItem(item);
        Bundle usageExtras = new Bundle();
        usageExtras.putString("source", "contentGuide");
        openSection(section, usageExtras);
    }

    @Override
    protected void onStop() {
        // Keep the current state so it can be restored the next time the drawer is created
        Bundle extras = new Bundle();
        onSaveInstanceState(extras);
        FlipboardManager.sharedInstance.savedExtras = extras;

        super.onStop();
    }

    /**
     * When offline, this only shows an error toast. Otherwise, a section the user does not already
     * have (no match on its remote id) is registered with the user as a hidden section before the
     * launch intent is started.
     */
    public final void openSection(Section section, Bundle extras) {
        if (!NetworkManager.instance.isOnline()) {
            ImageToast.showErrorToast(this, getString(R.string.network_not_available));
            return;
        }

        Intent intent = section.createLaunchIntent(this, extras);

        if (FlipboardApplication.instance.tablet) {
            // closeDrawer is abstract; the phone subclass implements it as finish().
            closeDrawer();
            // On tablet, ask other open section activities to finish
            intent.putExtra("should_finish_other_section_activites", true);
        }

        if (this.manager.currentUser.getSectionByRemoteId(section.tocSection.remoteid) == null) {
            this.manager.currentUser.addHiddenSection(section);
        }
        startActivity(intent);
    }

    /**
     * Each subclass decides how the drawer goes away. openSection and the login branch of
     * onItemClick call it before they start another activity.
     */
    public abstract void closeDrawer();

    @SuppressWarnings("unused")
    public void consume(View view) {
        // Click handler that intentionally does nothing, so the click is consumed here
        return;
    }

    public void login(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void createAccount(View view) {
        // Request code 7737 is matched in onActivityResult, where a RESULT_OK result finishes the
        // drawer.
        FlipboardNavigator.openCreateAccount(this, false, null, null, 7737);
    }

    public void send(View view) {
        // Finds the fragment by the social_card tag it was given when onItemClick added it. If no
        // such fragment is attached, nothing happens.
        SocialCardFragment fragment = (SocialCardFragment) getSupportFragmentManager().findFragmentByTag("social_card");

        if (fragment != null) {
            fragment.send(view);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If an account was just created, then close the content drawer -- we are done.
        if (requestCode == 7737 && resultCode == Activity.RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the adapter by position rather than from the clicked view.
        ContentDrawerListItem clickedItem = (ContentDrawerListItem) parent.getAdapter().getItem(position);

        // A disabled item never navigates. It shows the limited-access alert, and only when it
        // names a service.
        if (clickedItem.isDisabled()) {

            if (clickedItem.getService() != null) {
                FlipboardManager.sharedInstance.tryShowLimitedAccessAlert(this, clickedItem.getService(), true, null);
            }
            return;
        }

        // check to see if its a folder/group item
        if (clickedItem.getChildren() != null) {
            // its an internal item and we want to drill down, so add items here to navigate
            openFolder(clickedItem, true);
        } else {
            // Items without children are routed by type, and any type not listed below is ignored.
            switch (clickedItem.getItemType()) {
                case 4:
                    Section section = Section.fromListItem(clickedItem);
                    Bundle usageExtras = new Bundle();
                    usageExtras.putString("source", "contentGuide");
                    openSection(section, usageExtras);
                    break;
                case 5:
                    // Type 5 items are ConfigService objects. The branch taken depends on whether
                    // the current user has an account for the service id.
                    ConfigService configService = ((ConfigService)clickedItem);
                    // ready to drill down to the actual section list
                    Account userAccount = FlipboardManager.sharedInstance.currentUser.getAccount(configService.id);
                    if (userAccount != null) {
                        // this is a service the user is already logged in to
                        // display the service menu
                        ContentDrawerView menu = (ContentDrawerView)View.inflate(this, R.layout.content_drawer_menu, null);
                        menu.setServiceId(configService.id);
                        viewFlipper.pushView(menu);
                        // With read access, loadItems fills the menu later; for example, service
                        // id x requests the key getMyLists?service=x. Without read access, the
                        // menu shows its no-content panel, with the service name passed three
                        // times to the formatted string.
                        if (configService.canRead) {
                            loadItems(menu, configService, "getMyLists?service=" + configService.id);
                        } else {
                            FLStaticTextView noReadAccess = (FLStaticTextView) menu.findViewById(R.id.no_content_description);
                            noReadAccess.setText(Format.format(getString(R.string.account_info_service_not_support_read),
                                    configService.getName(), configService.getName(), configService.getName()));
                            // A false hasContent is what makes the phone subclass's
                            // onSaveInstanceState also save this no-content text.
                            menu.hasContent = false;
                            menu.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                            menu.findViewById(R.id.empty_container).setVisibility(View.GONE);
                        }
                        menu.setTitles(configService.getName(), configService.getDescription());
                        menu.menuList.setOnItemClickListener(this);

                        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(menu));
                    } else if (configService.id.equals("flipboard")) {
                        Log handlerLog = ContentDrawerHandler.log;

                        // for the Flipboard service itself, show the account view in the content guide
                        View serviceAccount = View.inflate(this, R.layout.content_drawer_account, null);
                        viewFlipper.addView(serviceAccount);
                        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(serviceAccount));
                    } else {
                        Log handlerLog = ContentDrawerHandler.log;
                        // not yet logged in? go to login for that account

                        if (!NetworkManager.instance.isOnline()) {
                            ImageToast.showErrorToast(this, getString(R.string.network_not_available));
                            return;
                        }

                        Intent intent = new Intent(this, ServiceLoginActivity.class);
                        intent.putExtra("service", configService.id);
                        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");

                        closeDrawer();

                        startActivity(intent);
                    }
                    break;

                case 8:
                    // Type 8 items are SectionListItem objects. A feed opens as a section, and a
                    // folder with a page key loads that page into a newly pushed menu. Any other
                    // type, or a folder without a page key, does nothing.
                    SectionListItem item = (SectionListItem) clickedItem;
                    if (item.type.equals("feed")) {
                        Section mysection = Section.fromListItem(clickedItem);
                        Bundle usageExtrasForMySection = new Bundle();
                        usageExtrasForMySection.putString("source", "contentGuide");
                        openSection(mysection, usageExtrasForMySection);
                    } else if (item.type.equals("folder") && item.pageKey != null) {
                        ConfigService myService = FlipboardManager.sharedInstance.getConfigService(item.service);
                        ContentDrawerView menu = (ContentDrawerView)View.inflate(this, R.layout.content_drawer_menu, null);
                        menu.menuList.setOnItemClickListener(this);
                        viewFlipper.pushView(menu);
                        loadItems(menu, myService, item.pageKey);
                    }
                    break;

                case 9: {
                    // Type 9 expands the category item in place and pushes no view.
                    SearchCategoryItem categoryItem = (SearchCategoryItem) clickedItem;
                    categoryItem.expand();
                    break;
                }

                case 11: {
                    // Type 11 items are FeedItem notifications, and only their first section link
                    // is used.
                    FeedItem notificationItem = (FeedItem) clickedItem;
                    if (notificationItem.sectionLinks != null && !notificationItem.sectionLinks.isEmpty()) {
                        FeedSectionLink feedSectionLink = notificationItem.sectionLinks.get(0);
                        Section section1 = new Section(feedSectionLink);
                        // A follow notification, or one with no referring items, opens the section
                        // directly after adding it as hidden. Otherwise the first referring item
                        // is shown in a SocialCardFragment inside a pushed container, tagged
                        // social_card so that send() can find it.
                        if (notificationItem.notificationType.equals("follow") || notificationItem.referredByItems == null || notificationItem.referredByItems.isEmpty()) {
                            manager.currentUser.addHiddenSection(section1);
                            Bundle usageExtrasForNotification = new Bundle();
                            usageExtrasForNotification.putString("source", "contentGuide");
                            startActivity(section1.createLaunchIntent(this, usageExtrasForNotification));
                        } else {
                            FeedItem sa = notificationItem.referredByItems.get(0);
                            SocialCardFragment fragment = new SocialCardFragment();
                            fragment.setFeedItem(sa);
                            fragment.mSection = section1;
                            fragment.showMainItem = true;
                            ViewGroup container = (ViewGroup) View.inflate(this, R.layout.fragment_container, null);
                            viewFlipper.pushView(container);
                            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "social_card").commit();
                        }
                    } else {
                        // A notification with no section link only logs an unwanted usage event.
                        UsageLogger.log(UsageEvent$EventAction.unwanted, "notification_with_no_section_link");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds a menu straight from the folder's children, without any request. A type 3 item is a
     * ConfigFolder, and its categoryTitle is used in place of the name when it is set. With
     * advanceInDrilldown false, the menu is added and shown directly instead of pushed, as the
     * phone subclass does when it opens a selection path. Returns the new menu.
     */
    protected final ContentDrawerView openFolder(ContentDrawerListItem folderItem, boolean advanceInDrilldown) {
        // ready to drill down to the next level
        ContentDrawerView menu = (ContentDrawerView)View.inflate(this, R.layout.content_drawer_menu, null);
        String folderTitle = null;
        if (folderItem.getItemType() == 3) {
            folderTitle = ((ConfigFolder)folderItem).categoryTitle;
        }
        menu.setTitles(folderTitle != null ? folderTitle : folderItem.getName(), folderItem.getDescription());
        menu.setServiceId(folderItem.getService());
        menu.adapter.setItems(folderItem.getChildren());
        menu.menuList.setOnItemClickListener(this);

        // Only the _favorites_ group gets a null empty message; other folders keep whatever the
        // view already has.
        if (folderItem.getItemType() == 3 &&
                ((ConfigFolder)folderItem).isGroup("_favorites_")) {
            menu.setEmptyMessage(null);
        }
        if (advanceInDrilldown) {
            viewFlipper.pushView(menu);
        } else {
            viewFlipper.addView(menu);
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(menu));
        }
        return menu;
    }

    /**
     * Starts the section-list request through the manager's Flap for the current user. The result
     * arrives in a ContentDrawerActivity$1 bound to this menu and service, which either fills the
     * menu or shows its no-items message.
     */
    private void loadItems(final ContentDrawerView menu, final ConfigService service, final String key) {
        User account = FlipboardManager.sharedInstance.currentUser;
        FlipboardManager.sharedInstance.getFlap().requestSectionList(account, service, key, new ContentDrawerActivity$1(this, menu, service));
    }

    /**
     * Starts the tablet or phone drawer with the given selection path, and the phone activity
     * drills into the top-level folder whose remoteid equals that path. selectionPath must not be
     * null, because it is compared with equals. The path profile also adds a request to open on
     * the favorites category.
     */
    public static void openSelection(Activity activity, String selectionPath) {
        Intent launchIntent = new Intent(activity, FlipboardApplication.instance.tablet ? ContentDrawerTabletActivity.class : ContentDrawerPhoneActivity.class);
        launchIntent.putExtra("selection_path", selectionPath);
        if (selectionPath.equals("profile")) {
            launchIntent.putExtra("extra_open_to_category", "content_drawer_category_favorites");
        }
        activity.startActivity(launchIntent);
        // On tablets, this activity is shown as a pane that slides in from the side
        if (FlipboardApplication.instance.tablet) {
            activity.overridePendingTransition(R.anim.slide_in_from_end, -1);
        }
    }

    @Override public String getScreenName() {
        return "content_guide";
    }
}
