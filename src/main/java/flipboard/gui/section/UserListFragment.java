/*
 * Shows a paged list of users with sticky headers: a user's followers, who they follow, or people
 * to follow suggested from a social service or from the device's contacts. onCreate reads the user
 * id, list type and service from the arguments. onCreateView picks a usage name, wires the list,
 * adapter and listeners, and registers as an observer of the current user. Scrolling near the end
 * calls loadNextPage, which starts a FollowListRequest whose result arrives in notifySuccess or
 * notifyFailure; both post updates to the items, the paging flags and the empty-state text. Login
 * results and account or follow changes arrive through onActivityResult and onMessage.
 */
package flipboard.gui.section;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import flipboard.activities.BaseFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.json.JsonMapper;
import flipboard.model.CommentaryResult;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedSectionLink;
import flipboard.model.UserListResult;
import flipboard.service.Account;
import flipboard.service.CommentaryCallback;
import flipboard.service.Flap;
import flipboard.service.Flap$FollowListType;
import flipboard.service.FlipboardManager;
import flipboard.service.FollowListRequest;
import flipboard.service.ResultCallback2;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.toolbox.Format;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is its own request callback and user-message listener, so fetched pages and account
 * or follow changes all update the same items list and paging state held here.
 */
public final class UserListFragment extends BaseFragment implements ResultCallback2, MessageListener {
    /**
     * Taken from the "uid" argument and compared with the current user's uid to choose between the
     * self and the other-user empty texts.
     */
    String userId;
    /**
     * Parsed with valueOf, so a missing or unknown listType argument throws in onCreate.
     */
    Flap$FollowListType followListType;
    /**
     * Null or empty means the list is not tied to a service; "flipboard" counts as a service but
     * not as an outside social network.
     */
    String serviceId;
    String usageListName;
    String userFullName;
    StickyListHeadersListView listView;

    /**
     * Contacts query state is kept across pages. The cursor stays open between loadNextPage calls
     * so each batch resumes where the last one stopped, and onDestroy closes it.
     */
    ContentResolver contentResolver;
    Cursor contactsCursor;

    /**
     * Refreshed with notifyDataSetChanged whenever items or the paging flags change.
     */
    final FollowListAdapter adapter = new FollowListAdapter(this);
    /**
     * Rows fetched so far, in page order. The followers list may end with a placeholder whose
     * subhead is "magazineFollowerCount".
     */
    final ArrayList<FeedSectionLink> items = new ArrayList<FeedSectionLink>();
    /**
     * Next page key from the last result; null before the first fetch, after the last page and
     * after an error.
     */
    String pageKey;
    /**
     * Checked by loadNextPage. It starts true and is cleared when a page comes back with no key,
     * when the contacts run out, on failure, or when a needed social login is missing.
     */
    boolean hasMore = true;
    /**
     * Set while a request is in flight so repeated scroll events don't start duplicate fetches;
     * both callbacks clear it in their posted task.
     */
    boolean loadingPage;
    /**
     * Once a failure sets it, nothing shown here clears it, so the empty view keeps the error
     * text.
     */
    boolean hasError;
    /**
     * Armed on return from the login screen so that the next result, success or failure, is logged
     * once by trackResult, which clears it.
     */
    boolean pendingUsageEvent = false;

    AbsListView.OnScrollListener scrollListener;
    AdapterView.OnItemClickListener itemClickListener;

    View stickyHeaderView;
    TextView emptyTitleView;
    TextView emptyButton;

    /**
     * Filled from commentary for the followers list; otherFollowerCount is the total subscribers
     * minus the author followers, so 120 and 30 give 90.
     */
    int authorFollowerCount;
    int otherFollowerCount;
    /**
     * Handles current-user messages. When an account is added for this list's service, paging
     * reopens and a fetch starts. When a follow changes, the matching rows get the new follow
     * flag, or a newly followed author is put at the top of the viewer's own following list. The
     * message is cast to User$Message unchecked, and the third argument carries the Account or the
     * Section.
     */
    @Override
    public void onMessage(Object sender, Object message, Object arconstr) {
        User$Message m = (User$Message) message;
        if (m.equals(User$Message.ACCOUNT_ADDED)) {
            if (arconstr != null) {
                Account a = (Account) arconstr;
                if (serviceId != null && serviceId.equals(a.getService())) {
                    // The paging state is reset on the UI thread; hasMore must be set to true
                    // again because onCreateView clears it when the login was missing.
                    FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasMore = true;
                            loadNextPage();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        } else if (m.equals(User$Message.FOLLOWING_CHANGED)) {
            Section section = (Section) arconstr;
            if (section != null) {
                boolean found = false;
                // Every row with the same remote id is updated, not only the first.
                for (int i = 0; i < items.size(); i++) {
                    FeedSectionLink item = items.get(i);
                    // The follower-count placeholder has only its subhead set, so it is passed
                    // over before its remoteid is read.
                    if (!"magazineFollowerCount".equals(item.subhead)) {
                        if (item.remoteid.equals(section.tocSection.remoteid)) {
                            item.isFollowingAuthor = section.isFollowedAuthor();
                            found = true;
                        }
                    }
                }

                // Insert new items into following list
                if (!found && followListType == Flap$FollowListType.FOLLOWING && section.isFollowedAuthor() && userId.equals(FlipboardManager.sharedInstance.currentUser.uid)) {
                    // Index 0 puts the newly followed author first; an unfollow of a row that
                    // isn't listed adds nothing.
                    items.add(0, new FeedSectionLink(section, "user"));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles a page. The raw FLObject is turned into a typed UserListResult, any pending usage
     * event is logged right away, and the list changes are posted through FlipboardManager to run
     * later.
     */
    @Override
    public void notifySuccess(Object result) {
        UserListResult listResult = null;
        List<FeedSectionLink> newItems = null;
        // Writing the object to JSON and parsing it back converts the generic result into the list
        // model. A null parse leaves both newItems and the next key null, which ends paging like a
        // final empty page.
        listResult = JsonMapper.fromJson(JsonMapper.toJson((FLObject) result), UserListResult.class);
        if (listResult != null) {
            newItems = listResult.items;
        }
        // Logged before the post, with this response's row count; a null parse is logged as a
        // failure.
        if (pendingUsageEvent) {
            trackResult(newItems);
        }
        // Final copies let the posted Runnable read this response's values.
        final List<FeedSectionLink> finalNewItems = newItems;
        final String nextPageKey = listResult != null ? listResult.pageKey : null;
        FlipboardManager.sharedInstance.post(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag here lets the next scroll trigger a fetch once the new rows
                // are shown.
                loadingPage = false;
                if (finalNewItems != null) {
                    items.addAll(finalNewItems);
                }
                pageKey = nextPageKey;
                // A null key ends paging for every type except contact suggestions. Those end when
                // the contacts cursor runs out.
                if (pageKey == null && followListType != Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
                    hasMore = false;
                    if (followListType == Flap$FollowListType.FOLLOWERS) {
                        // trailing row that shows the magazine follower count
                        FeedSectionLink headerItem = new FeedSectionLink();
                        headerItem.subhead = "magazineFollowerCount";
                        items.add(headerItem);
                    }
                }
                adapter.notifyDataSetChanged();
                // Called after each page so the empty view matches the current error and login
                // state.
                updateEmptyState();
            }
        });
    }

    /**
     * Arguments must carry "uid" and "listType". Without arguments followListType stays null, and
     * the switch in onCreateView throws on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("uid");
            followListType = Flap$FollowListType.valueOf(args.getString("listType"));
            serviceId = args.getString("serviceId");
        }
    }

    /**
     * Builds the list UI. For the followers list it also starts a commentary fetch for the
     * follower counts. The usage name is picked first by list type and then replaced according to
     * the service id. A social suggestion list that still needs a login starts with hasMore false,
     * so nothing is fetched until an account is added.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // update usage list name
        switch (followListType) {
            case FOLLOWING:
                usageListName = "self_followers_list";
                break;
            case FOLLOWERS:
                usageListName = "followers_list";
                // Commentary key built from the user id; the reply's first item is used only if
                // its id equals this key.
                final String followersKey = "flipboard-_posts_:m:" + userId + "-0";
                FlipboardManager.sharedInstance.fetchCommentary(Collections.singletonList(followersKey), new CommentaryCallback() {
                    @Override
                    public void notifyFailure(String errorMessage) {
                    }

                    @Override
                    public void notifySuccess(CommentaryResult commentaryResult) {
                        if (commentaryResult != null && commentaryResult.items != null && !commentaryResult.items.isEmpty()) {
                            CommentaryResult$Item item = commentaryResult.items.get(0);
                            if (followersKey.equals(item.id)) {
                                authorFollowerCount = item.authorFollowerCount;
                                otherFollowerCount = item.subscribersCount - authorFollowerCount;
                            }
                        }
                    }
                });
                // Falls back to "user" when the argument is missing.
                userFullName = getArguments().getString("userFullName", "user");
                break;
            case SUGGESTED_FOLLOWERS:
                usageListName = "find_friends";
                break;
            case SUGGESTED_FOLLOWERS_FROM_EMAIL:
                usageListName = "find_friends_contacts";
                break;
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.user_list, null);
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.user_list_view);
        // List rows are not drawn beneath the pinned header.
        listView.setDrawingListUnderStickyHeader(false);
        ViewGroup emptyView = (ViewGroup) rootView.findViewById(R.id.empty);
        emptyTitleView = (TextView) emptyView.findViewById(R.id.empty_title);
        emptyTitleView.setTypeface(FlipboardManager.sharedInstance.getTypefaceByName("regular"));
        emptyButton = (TextView) emptyView.findViewById(R.id.empty_button);
        // The list shows this view on its own while the adapter has no rows.
        listView.setEmptyView(emptyView);

        // Only the pinned header shows its divider. The previous header's divider is hidden before
        // the new header's divider is shown.
        listView.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
            @Override
            public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
                if (stickyHeaderView != null) {
                    stickyHeaderView.findViewById(R.id.divider).setVisibility(View.GONE);
                }

                header.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                stickyHeaderView = header;
            }
        });

        boolean isSocialService = !StringUtil.isEmpty(serviceId);
        if (followListType == Flap$FollowListType.SUGGESTED_FOLLOWERS) {
            boolean isSocialNetworkSuggestions = isSocialService
                    && !"flipboard".equals(serviceId);
            boolean isLoggedInToSocialService = FlipboardManager.sharedInstance.currentUser.getAccount(serviceId) != null;
            boolean needToLogInToSocialService = isSocialNetworkSuggestions && !isLoggedInToSocialService;
            // With no page requested, updateEmptyState shows a login button, and an ACCOUNT_ADDED
            // message for this service restarts paging.
            if (needToLogInToSocialService) {
                hasMore = false;
            }
        }

        if (isSocialService) {
            // A service id equal to the name of the contacts list type also marks the list as
            // contacts-based.
            if (serviceId.equals(Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name())) {
                usageListName = "find_friends_contacts";
            } else {
                switch (serviceId) {
                    case "twitter":
                        usageListName = "find_friends_twitter";
                        break;
                    case "facebook":
                        usageListName = "find_friends_facebook";
                        break;
                    case "googleplus":
                        usageListName = "find_friends_googleplus";
                        break;
                    case "weibo":
                        usageListName = "find_friends_weibo";
                        break;
                    case "flipboard":
                        usageListName = "find_friends_flipboard";
                        break;
                    default:
                        usageListName = "find_friends";
                        break;
                }
            }
        }
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible position reaches items.size(), one past the last
                // fetched row; with 20 rows that is position 20. loadNextPage ignores repeated
                // calls while a page is in flight or after paging has ended.
                if (view.getLastVisiblePosition() == items.size()) {
                    loadNextPage();
                }
            }
        };
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the fetched rows are ignored.
                if (position < items.size()) {
                    FeedSectionLink sectionLink = items.get(position);
                    SocialHelper.openSection(new Section(sectionLink), getActivity(), Bundle.EMPTY);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        // Run once now so the empty view has text before the first page arrives.
        updateEmptyState();
        // Paired with removeObserver in onDestroy.
        FlipboardManager.sharedInstance.currentUser.addObserver(this);
        return rootView;
    }

    /**
     * Unregisters the observer and closes the contacts cursor if a contacts batch opened one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FlipboardManager.sharedInstance.currentUser.removeObserver(this);
        if (contactsCursor != null) {
            contactsCursor.close();
        }
    }

    /**
     * Returns the header text for a list type. Followers use the singular string only for a count
     * of exactly 1, and the plural format otherwise, for example 0 or 5. Any other type not listed
     * here logs a warning and returns null.
     */
    public static String getTitle(Flap$FollowListType followListType, int count) {
        String title = null;
        if (followListType == Flap$FollowListType.FOLLOWERS) {
            if (count == 1) {
                title = FlipboardApplication.instance.getString(R.string.follower_list_header_singular);
            } else {
                title = Format.format(FlipboardApplication.instance.getString(R.string.follower_list_header_plural_format), count);
            }
        } else if (followListType == Flap$FollowListType.FOLLOWING) {
            title = FlipboardApplication.instance.getString(R.string.following_title);
        } else if (followListType == Flap$FollowListType.SUGGESTED_FOLLOWERS) {
            title = FlipboardApplication.instance.getString(R.string.find_people_to_follow_button);
        } else {
            FlipboardManager.serviceLog.warning("Missing UserListFragment title for type %s", followListType.name());
        }
        return title;
    }

    /**
     * Starts one page fetch when paging is open and nothing is in flight. For contact suggestions,
     * a background task reads a batch of email addresses and then posts a request. Other lists
     * call FollowListRequest.startFetch with the saved pageKey. The result returns through
     * notifySuccess or notifyFailure, and both clear loadingPage.
     */
    public void loadNextPage() {
        if (hasMore && !loadingPage) {
            loadingPage = true;
            if (followListType == Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
                FlipboardManager.sharedInstance.runInBackground("email_query", new Runnable() {
                    @Override
                    public void run() {
                        // The batch size comes from config. The loop checks it only between
                        // contacts and adds all of a contact's addresses, so a batch can exceed
                        // it: a limit of 10, with 9 collected and a contact with 3 addresses,
                        // gives 12.
                        int maxEmails = FlipboardManager.sharedInstance.getConfigSetting().MaxNumberEmailsPerLookupRequest;
                        final ArrayList<String> list = new ArrayList<String>();
                        // The resolver and the cursor are created on the first batch and then
                        // reused, so later batches continue from the cursor's current position.
                        if (contentResolver == null) {
                            contentResolver = getActivity().getContentResolver();
                        }
                        if (contactsCursor == null) {
                            contactsCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                        }
                        while (list.size() < maxEmails && hasMore) {
                            // A closed cursor or the end of the contacts ends paging; the
                            // addresses collected so far are still sent below.
                            if (contactsCursor.isClosed() || !contactsCursor.moveToNext()) {
                                hasMore = false;
                                break;
                            }

                            // This local hides the userId field only inside the loop. It selects
                            // the contact's address rows, and the request below still uses the
                            // field.
                            String userId = contactsCursor.getString(
                                    contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                            Cursor emailAddresses = contentResolver.query(
                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                    new String[]{userId},
                                    null);
                            while (emailAddresses.moveToNext()) {
                                String emailAddr = emailAddresses.getString(emailAddresses.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                // Blank addresses are dropped.
                                if (!StringUtil.isEmpty(emailAddr)) {
                                    list.add(emailAddr);
                                }
                            }
                            emailAddresses.close();
                        }

                        // The request is built and run through FlipboardManager's post, not on the
                        // background task.
                        FlipboardManager.sharedInstance.post(new Runnable() {
                            @Override
                            public void run() {
                                FollowListRequest req = new FollowListRequest(FlipboardManager.sharedInstance, FlipboardManager.sharedInstance.currentUser);
                                req.serviceUserId = userId;
                                // The collected addresses go out as friendNames; this type of
                                // request is sent without a page key.
                                req.friendNames = list;
                                req.followListType = Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL;
                                if (!StringUtil.isEmpty(serviceId)) {
                                    req.service = serviceId;
                                }
                                req.callback = UserListFragment.this;
                                req.execute();
                            }
                        });
                    }
                });
            } else {
                // A null or "flipboard" service limits the results to the flipboard-only set.
                boolean flipboardOnly = serviceId == null || serviceId.equals("flipboard");
                FollowListRequest.startFetch(new FollowListRequest(FlipboardManager.sharedInstance, FlipboardManager.sharedInstance.currentUser),
                        userId, pageKey, followListType, flipboardOnly, serviceId, this);
            }
        }
    }

    /**
     * Sets the empty-view title and button from the error flag, the list type, and whether the
     * list belongs to the current user. An error takes priority over everything else. Own
     * suggestions from a social service with no login show a login button. Other own lists show an
     * invite or find-people button, and another user's following or followers lists hide the
     * button. Another user's suggestion lists are left unchanged.
     */
    final void updateEmptyState() {
        if (hasError) {
            // Separates a failed request from having no connection.
            if (NetworkManager.instance.canUseNetwork()) {
                emptyTitleView.setText(R.string.find_friends_request_error_text);
            } else {
                emptyTitleView.setText(R.string.find_friends_no_internet_text);
            }
            emptyButton.setVisibility(View.GONE);
        } else {
            boolean isSelf = FlipboardManager.sharedInstance.currentUser.uid.equals(userId);
            if (followListType == Flap$FollowListType.SUGGESTED_FOLLOWERS) {
                if (isSelf) {
                    boolean isSocialService = !StringUtil.isEmpty(serviceId);
                    boolean isSocialNetworkSuggestions = isSocialService
                            && !"flipboard".equals(serviceId);
                    boolean isLoggedInToSocialService = FlipboardManager.sharedInstance.currentUser.getAccount(serviceId) != null;
                    boolean needToLogInToSocialService = isSocialNetworkSuggestions && !isLoggedInToSocialService;
                    if (needToLogInToSocialService) {
                        // The config service supplies the display name placed in the message.
                        ConfigService service = FlipboardManager.sharedInstance.getConfigService(serviceId);
                        emptyTitleView.setText(Format.format(getResources().getString(R.string.follow_not_logged_in_to_social_network_format,
                                service.displayName())));
                        emptyButton.setVisibility(View.VISIBLE);
                        emptyButton.setText(R.string.login_button);
                        emptyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ServiceLoginActivity.class);
                                intent.putExtra("service", serviceId);
                                intent.putExtra("viewSectionAfterSuccess", false);
                                // Request code 0 is what onActivityResult checks before arming the
                                // usage event.
                                startActivityForResult(intent, 0);
                            }
                        });
                    } else if (!isSocialNetworkSuggestions) {
                        emptyTitleView.setText(R.string.follow_empty_flipboard_suggestions);
                        showInviteButton();
                    } else {
                        ConfigService service = FlipboardManager.sharedInstance.getConfigService(serviceId);
                        emptyTitleView.setText(Format.format(FlipboardApplication.instance.getString(R.string.follow_empty_social_network_suggestions_format),
                                service.displayName()));
                        showInviteButton();
                    }
                }
            } else if (followListType == Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
                if (isSelf) {
                    emptyTitleView.setText(R.string.follow_empty_suggestions_from_email);
                    showInviteButton();
                }
            } else if (followListType == Flap$FollowListType.FOLLOWING) {
                if (isSelf) {
                    emptyTitleView.setText(R.string.follow_self_empty_following_list);
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyButton.setText(R.string.find_people_to_follow_button);
                    emptyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            // Opens the generic fragment screen with type 5 for the current user.
                            args.putInt("generic_fragment_type", 5);
                            args.putString("uid", FlipboardManager.sharedInstance.currentUser.uid);
                            FlipboardManager manager = FlipboardManager.sharedInstance;
                            // Nothing opens when no activity is in the foreground.
                            if (manager.foregroundActivity != null) {
                                manager.foregroundActivity.startActivity(new Intent(manager.foregroundActivity, GenericFragmentActivity.class).putExtras(args));
                            }
                        }
                    });
                } else {
                    emptyTitleView.setText(R.string.follow_someone_else_empty_following_list);
                    emptyButton.setVisibility(View.GONE);
                }
            } else if (followListType == Flap$FollowListType.FOLLOWERS) {
                if (isSelf) {
                    emptyTitleView.setText(R.string.follow_self_empty_followers_list);
                    showInviteButton();
                } else {
                    emptyTitleView.setText(R.string.follow_someone_else_empty_followers_list);
                    emptyButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the invite button. It opens an email with the invite subject and HTML body through the
     * host activity, which must be a FlipboardActivity for the cast.
     */
    private void showInviteButton() {
        emptyButton.setVisibility(View.VISIBLE);
        emptyButton.setText(R.string.follow_invite_friends_button);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialHelper.sendEmailIntent((FlipboardActivity) getActivity(),
                        getString(R.string.follow_invite_email_subject),
                        getString(R.string.follow_invite_email_body_html),
                        null);
            }
        });
    }

    /**
     * Logs any pending usage event as a failure. Then, in a posted task, it stops paging, drops
     * the page key and shows the error text. Only an ACCOUNT_ADDED message sets hasMore again.
     */
    @Override
    public void notifyFailure(String message) {
        if (pendingUsageEvent) {
            trackResult(null);
        }
        FlipboardManager.sharedInstance.post(new Runnable() {
            @Override
            public void run() {
                hasError = true;
                loadingPage = false;
                hasMore = false;
                pageKey = null;
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        });
    }

    /**
     * Any result for request code 0 arms the usage event for the next list result, whatever the
     * result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // returning from the service login screen
            pendingUsageEvent = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Submits one connect_find_friends event tagged with the service id. It records success 1 with
     * the item count, or success 0 for a null list, and then clears the pending flag.
     */
    private void trackResult(List<FeedSectionLink> results) {
        UsageEvent event = UsageEvent.create(UsageEvent$EventAction.connect_find_friends, UsageEvent$EventCategory.social)
                .set(UsageEvent$CommonEventData.target_id, serviceId);
        if (results != null) {
            event.set(UsageEvent$CommonEventData.success, 1);
            event.set(UsageEvent$CommonEventData.num_items, results.size());
        } else {
            event.set(UsageEvent$CommonEventData.success, 0);
        }
        event.submit();
        pendingUsageEvent = false;
    }

}
