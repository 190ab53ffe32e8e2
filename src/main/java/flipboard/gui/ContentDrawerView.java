/*
 * Runs a drawer panel built around an EditableListView. onFinishInflate wires the list, its empty
 * view, its adapter, and a drag listener that reorders rows and pushes the new order to the
 * current user. When the title equals the notifications display name, the view subscribes to the
 * user's notifications section and to the user. On each update it rebuilds the list as a shares
 * group and an activity group, and onDetachedFromWindow drops those listeners. With a service id
 * and page key set, scrolling to the end requests the next page of the section list and appends
 * it; callback results are applied through runnables posted to the UI thread.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemBase;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.SectionListCallback;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.ViewUtil;
import flipboard.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentDrawerView extends FLRelativeLayout implements AbsListView.OnScrollListener {
    public EditableListView menuList;
    public ContentDrawerAdapter adapter;
    public String title;
    public String subtitle;
    public String serviceId;
    /**
     * Key of the next page to request. Null means no request may start, which onScroll relies on
     * to block a second request while one is in flight. It is written both in onScroll and in the
     * runnables posted to the UI thread.
     */
    public volatile String pageKey;
    /**
     * Both constructors start it as true; within this class only setHasContent changes it.
     */
    public boolean hasContent;
    private TextDisplay firstLine;
    /** The row above the list showing the account, while one is shown. */
    private View accountRow;

    TextView emptyText;
    FLBusyView emptySpinner;

    // Notifications section
    Section notificationsSection;
    /**
     * Kept so the listener can be removed on detach, or by itself once the section has cached
     * items after an update ends.
     */
    MessageListener<Section, Section$Message, Object> sectionListener;
    private MessageListener<User, User$Message, Object> userListener;

    public ContentDrawerView(Context context) {
        super(context);
        this.hasContent = true;
    }

    public ContentDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hasContent = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Tries the start-list id first and falls back to the common one. One of them must be
        // present, or the next line throws a NullPointerException.
        menuList = (EditableListView) this.findViewById(R.id.menu_list_start);
        if (menuList == null) {
            menuList = (EditableListView) this.findViewById(R.id.menu_list_common);
        }
        menuList.setEmptyView(this.findViewById(R.id.empty_container));
        emptyText = (FLTextView) this.findViewById(R.id.empty_text);
        emptySpinner = (FLBusyView) this.findViewById(R.id.empty_spinner);
        adapter = new ContentDrawerAdapter((FlipboardActivity) getContext());
        menuList.setAdapter(adapter);
        firstLine = (TextDisplay) this.findViewById(R.id.firstLine);

        // hide the dragged item while dragging and apply the move on drop
        this.menuList.setDragListener(new AdapterListener() {
            final ContentDrawerView drawer = ContentDrawerView.this;

            @Override
            public final void onItemAdded(Object item) {
                ((ContentDrawerListItem) item).setIsInvisible(true);
                // Redraws every row so the changed invisible flag shows at once; the dragged row
                // is hidden while held and shown again on drop.
                drawer.menuList.invalidateViews();
            }

            @Override
            public final void onItemRemoved(Object item) {
                ((ContentDrawerListItem) item).setIsInvisible(false);
                drawer.menuList.invalidateViews();
            }

            @Override
            public final void onRangeMoved(int from, int to) {
                // A move is applied only between two distinct, in-range positions, and only onto a
                // row that can be edited.
                if (from != to && from < drawer.adapter.getCount() && to < drawer.adapter.getCount()) {
                    if (drawer.adapter.getItemAt(to).canEdit()) {
                        ContentDrawerListItem o = drawer.adapter.getItemAt(from);
                        drawer.adapter.removeItem(o);
                        drawer.adapter.insertItem(to, o);
                        User user = FlipboardManager.sharedInstance.currentUser;
                        // Rows of type 4 are reordered through the user's magazine list instead of
                        // moveSection. If no magazines are loaded, it fetches them and returns,
                        // leaving only the adapter reordered.
                        if (4 == o.getItemType()) {
                            if (user.magazines == null || user.magazines.size() == 0) {
                                user.fetchMagazines();
                                return;
                            }

                            // The reorder call receives the moved magazine and, as its new
                            // predecessor, the magazine at to − 1, or null when to is 0 or 1. For
                            // example, a move from 0 to 3 passes the magazine then at index 2. The
                            // local list is then moved the same way so it matches the adapter.
                            ShareUtil.reorderMagazine(user.magazines.get(from).magazineTarget,
                                    to > 1 ? user.magazines.get(to - 1).magazineTarget : null);
                            user.magazines.add(to, user.magazines.remove(from));
                        } else {
                            user.moveSection(from, to, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the account in a row above the list, with its avatar, name and screen name, when show
     * is true; a null account, or show false, removes the row.
     */
    public void setAccount(Account account, boolean show) {
        // Any existing row is removed first, so repeated calls never stack account rows.
        if (accountRow != null) {
            menuList.removeHeaderView(accountRow);
            accountRow = null;
        }
        if (account != null && show) {
            accountRow = View.inflate(getContext(), R.layout.content_drawer_row_account, null);
            ((FLImageView) accountRow.findViewById(R.id.listview_icon)).setImage(account.getIcon());
            ((TextDisplay) accountRow.findViewById(R.id.toptext)).setText(account.getName());
            ((TextDisplay) accountRow.findViewById(R.id.bottomtext)).setText(account.userService.screenname);
            // Added as a non-selectable header whose data is the account.
            menuList.addHeaderView(accountRow, account, false);
        }
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
        // The scroll listener, and with it paging, is installed only when both values are set, so
        // setServiceId has to be called before this method.
        if (serviceId != null && pageKey != null) {
            menuList.setOnScrollListener(this);
        }
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public final void setTitles(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        if (firstLine != null) {
            firstLine.setText(title);
        }
        // Notification wiring happens once: only for the notifications title, and only while no
        // section is held yet.
        if (getResources().getString(R.string.content_guide_notifications_section_display_name).equals(title)) {
            if (notificationsSection == null) {
                User user = FlipboardManager.sharedInstance.currentUser;
                notificationsSection = user.getNotificationsSection();
                if (notificationsSection != null) {
                    sectionListener = new MessageListener<Section, Section$Message, Object>() {
                        @Override
                        public void onMessage(Section section, Section$Message message, Object arg) {
                            // Every message, whatever its kind, reloads the section's items and
                            // rebuilds the list from them.
                            List<FeedItem> items = section.loadItems();
                            if (message == Section$Message.END_UPDATE || message == Section$Message.EXCEPTION || message == Section$Message.RELOGIN) {
                                // After an update ends, fails or asks for relogin, the listener
                                // removes itself only if the section now has cached items;
                                // otherwise it keeps listening.
                                if (section.hasCachedItems()) {
                                    section.removeListener(this);
                                    sectionListener = null;
                                }
                            }
                            setContentDrawerNotificationsItems(items);
                            if (items != null && !items.isEmpty()) {
                                // Items just placed in the list are marked read.
                                FlipboardManager.markItemsRead(section, items);
                            }
                        }
                    };
                    notificationsSection.addListener(sectionListener);
                    notificationsSection.fetchItems(true, null, null);

                    userListener = new MessageListener<User, User$Message, Object>() {
                        @Override
                        public void onMessage(User user, User$Message message, Object arg) {
                            switch (message) {
                            // A change to muted authors rebuilds the list from the section's
                            // current items, so the mute filter is applied again.
                            case MUTED_AUTHORS_CHANGED:
                                if (notificationsSection != null) {
                                    setContentDrawerNotificationsItems(notificationsSection.items);
                                }
                                break;
                            }
                        }
                    };
                    user.addListener(userListener);
                }
            }
        }

    }

    public void setItems(List<ContentDrawerListItem> items) {
        adapter.setItems(items);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the section lets a later setTitles call subscribe again.
        if (notificationsSection != null && sectionListener != null) {
            notificationsSection.removeListener(sectionListener);
            notificationsSection = null;
            sectionListener = null;
        }
        if (userListener != null) {
            FlipboardManager.sharedInstance.currentUser.removeListener(userListener);
            userListener = null;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 20 items, first visible index 12 and 8 visible gives 12 + 8 ≥ 20, so the end is
        // reached. An empty list never counts as the end.
        boolean atEnd = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
        if (serviceId != null && pageKey != null && atEnd) {
            final String currentPageKey = pageKey;
            // Cleared before the request, so further scroll events start no second request until a
            // callback sets a key again.
            pageKey = null;
            final ContentDrawerAdapter adapter = this.adapter;
            adapter.showLoading();
            FlipboardManager.sharedInstance.getFlap().requestSectionList(FlipboardManager.sharedInstance.currentUser,
                    FlipboardManager.sharedInstance.getConfigService(serviceId), currentPageKey, new SectionListCallback() {
                        @Override
                        public void notifyFailure(String errorMessage) {
                            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.hideLoading();
                                    // On failure the old key is restored, so the next scroll to
                                    // the end retries the same page.
                                    pageKey = currentPageKey;
                                }
                            });
                        }

                        @Override
                        public void notifySuccess(final SectionListResult result) {
                            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.getItems() != null) {
                                        for (ContentDrawerListItem item : result.getItems()) {
                                            adapter.addItem(item);
                                        }
                                        adapter.hideLoading();
                                    }
                                    // A null key in the result ends paging, because onScroll
                                    // requires a non-null key.
                                    pageKey = result.pageKey;
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public final void showNoItemsMessage() {
        setEmptyMessage(getResources().getString(R.string.no_items, true, false));
    }

    public final void setEmptyMessage(final String message) {
        // The spinner is always hidden when a message is shown.
        final boolean spinnerVisible = false;
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            public void run() {
                if (emptyText != null) {
                    emptyText.setText(message);
                    ViewUtil.setViewVisibility(emptyText, View.VISIBLE);
                }
                if (emptySpinner != null) {
                    emptySpinner.setVisibility(spinnerVisible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning true consumes every touch that reaches the drawer, so none pass through to
        // views behind it.
        return true;
    }

    /**
     * Builds the notification rows. There is a shares group and an activity group, each given a
     * header only when peer-to-peer sharing is enabled. A view-all entry for the shared section
     * follows, and, while the section has no cached items, a row that requests more. Nothing
     * happens when no notifications section is held.
     */
    final void setContentDrawerNotificationsItems(List<FeedItem> items) {
        if (this.notificationsSection != null) {
            Resources res = getResources();

            final Section notifications = this.notificationsSection;
            final ContentDrawerAdapter adapter = this.adapter;

            final List<Object> sharesList = new ArrayList<Object>();
            List<Object> itemList = new ArrayList<Object>();

            if (!FlipboardManager.sharedInstance.getConfigSetting().DisablePeerToPeerSharing) {
                sharesList.add(new ContentDrawerListItemHeader(res.getString(R.string.shared_with_you), null));
                itemList.add(new ContentDrawerListItemHeader(res.getString(R.string.activity_stream), null));
            }

            User user = FlipboardManager.sharedInstance.currentUser;
            if (items != null) {
                for (FeedItem item : items) {
                    // Items muted for this section's remote id are skipped.
                    if (user.isItemMuted(item, notifications.tocSection.remoteid)) {
                        continue;
                    }
                    // Items whose notification type is "sharedwith" go to the shares group; every
                    // other item goes to the activity group.
                    if (item.notificationType.equals("sharedwith")) {
                        sharesList.add(item);
                    } else {
                        itemList.add(item);
                    }
                }
            }

            ConfigSection section = new ConfigSection();
            section.icon = "content_guide_shared_with_you";
            section.remoteid = "auth/flipboard/curator/magazine/sharedwithyou";
            section.setName(res.getString(R.string.view_all_shared_with_you_button));
            // If the user has no shared-with-you section yet, one is added as hidden and not new.
            if (FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId("auth/flipboard/curator/magazine/sharedwithyou") == null) {
                Section sectionObj = new Section("auth/flipboard/curator/magazine/sharedwithyou", "", null, null, false);
                sectionObj.isNew = false;
                FlipboardManager.sharedInstance.currentUser.addHiddenSection(sectionObj);
            }
            sharesList.add(section);

            if (!notifications.hasCachedItems()) {
                itemList.add(new ContentDrawerListItemBase() {
                    @Override
                    public int getItemType() {
                        // The row reports type 12. Each time that type is read, it also fetches
                        // the next page whenever the section has items.
                        if (notifications.hasItems()) {
                            notifications.fetchItemsFromPage(true, null, null);
                        }
                        return 12;
                    }
                });
            }
            final List list = new ArrayList<Object>(sharesList.size() + itemList.size());
            // With sharing disabled, the whole shares group is left out, including the view-all
            // entry.
            if (!FlipboardManager.sharedInstance.getConfigSetting().DisablePeerToPeerSharing) {
                list.addAll(sharesList);
            }
            list.addAll(itemList);

            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                public void run() {
                    // The adapter's items are replaced on the UI thread, whichever thread this
                    // method runs on.
                    adapter.setItems(list);
                }
            });

            // This sets the empty message text; it appears only through the list's empty view,
            // which the list shows when it has no rows.
            if (notificationsSection == null || notificationsSection.hasCachedItems()) {
                showNoItemsMessage();
            }
        }
    }
}
