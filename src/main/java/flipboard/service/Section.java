/*
 * Holds one section's state: its TOC descriptor, meta, loaded items, sidebar groups and cover and
 * TOC items, and coordinates loading, caching and saving them. Items come from ItemCache through
 * loadItems or getItemsObservable, or from a SectionLoader through fetchItems. Each replacement
 * goes through setItems, which keeps the old list searchable in pendingItems and recomputes the
 * cover and author flags. Sidebar items stream through updateSidebar as a full sidebar, per-group
 * updates and an end marker. Changes go out on two channels: Dispatcher observers get
 * Section$Message values, and the messages subject carries SectionMessageEvents, where
 * META_MODIFIED is debounced into a background saveChanges that writes meta through the user and
 * items through ItemCache, each only when its dirty flag is set.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.CoverHelper;
import flipboard.io.ItemCache;
import flipboard.io.ItemsFunc;
import flipboard.io.NetworkManager;
import flipboard.io.SidebarFunc;
import flipboard.json.JsonMapper;
import flipboard.model.Commentary;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemSection;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.SearchResultItem;
import flipboard.model.SectionListItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.model.TocSection;
import flipboard.model.UserService;
import flipboard.toolbox.Dispatcher;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.EnumFilterSubject;
import flipboard.util.Callback2;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Everything we know about a section in a user's TOC.
 */
public final class Section extends Dispatcher<Section, Section$Message, Object> implements Feedable {
    static final Log LOG = Log.getLog("section");

    /**
     * Canonical remote id of the cover stories section; isCoverStories replaces an equal remote id
     * with this very instance, so later checks pass on the reference comparison without calling
     * equals.
     */
    public static final String COVER_STORIES_REMOTEID = String.valueOf("auth/flipboard/coverstories");

    public static String HIGH_DENSITY = "highDensity";
    public static String LOW_DENSITY = "lowDensity";
    public static String SMART_DENSITY = "smartDensity";

    /**
     * Typed event stream for this section: markMetaModified pushes META_MODIFIED here, which the
     * constructor's subscription turns into saves, and ContributorsSubscriber pushes
     * CONTRIBUTORS_UPDATED.
     */
    final public EnumFilterSubject<SectionMessageEvent, Section$SectionMessage> messages = new EnumFilterSubject<>();

    public TocSection tocSection;

    public String nextPageKey;

    /**
     * Items replaced by setItems, kept so findItem can still find them; addPendingItems swaps in a
     * new set rather than editing this one, and releaseCache drops it.
     */
    private Set<FeedItem> pendingItems;
    /**
     * Group updates that arrived before their group existed in sidebarGroups; updateSidebar
     * applies them and drops the list when the end-of-sidebar item arrives.
     */
    private List<FeedItem> pendingGroupItems;

    /**
     * Null means the items are not loaded yet; loadItems, getItemsObservable and setItems fill it,
     * and releaseCache sets it back to null.
     */
    public List<FeedItem> items;
    public String pageKey;
    public int position;
    /**
     * Starts as an empty list; releaseCache sets it to null, which makes the next
     * getSidebarObservable call fetch it again through SidebarFunc.
     */
    public List<SidebarGroup> sidebarGroups;
    /**
     * Filled lazily by getUser from the shared manager's current user.
     */
    private User user;
    public Section$Meta meta;
    public boolean isClosed;
    public boolean isLoading;
    /**
     * Compared by matchesPageKey, for example against "privateProfile" in hasPrivateProfile.
     */
    public String currentKey;
    /**
     * Set only through setCurrentTocItem, so it is never a group that still has child items.
     */
    public FeedItem currentTocItem;
    public boolean collapsed;
    public boolean allSameAuthor;
    public List<Commentary> contributors;
    /**
     * Read by needsRefresh: with no TOC item and no load yet, the section needs a refresh.
     */
    boolean loadedOnce;
    /**
     * When set, the end-of-sidebar item also sends END_UPDATE with the update handler's summary
     * and then clears this flag.
     */
    public boolean sidebarUpdatePending;
    /**
     * Set false whenever sidebar data is replaced or a group is updated; only the end-of-sidebar
     * item sets it true.
     */
    public boolean sidebarLoaded;
    public boolean isPreview;
    /** Whether the user is yet to see the section; sections the app adds hidden start out seen. */
    public boolean isNew = true;
    /**
     * No content is loaded from the network for local-only sections.
     */
    public boolean isLocalOnly;
    public boolean enabled = true;
    /** Set on the user's notifications section. */
    public boolean isNotificationsSection;

    /** While set, the item cache is not released. */
    boolean isUpdating;

    /**
     * First valid cover item found by updateCoverAndAuthors; hasCover and hasCoverOverlay read it,
     * and reset clears it.
     */
    public FeedItem sectionCoverItem;
    /**
     * Set by markUpdated; saveChanges writes the items to ItemCache only while this is true, then
     * clears it.
     */
    private boolean saveNeeded;
    boolean isSingleItem; // Is this a section containing only fabricated items?
    /**
     * Atomic so setInProgress can swap it and detect a change in one step; while true, reset and
     * releaseCache leave the items alone.
     */
    public AtomicBoolean inProgress;
    public boolean isGoogleReader;
    /**
     * Set to the current time by markUpdated.
     */
    public long lastUpdateTime;
    public long lastViewTime;
    public long lastFetchTime;
    /**
     * Row id set by the database constructor, otherwise 0; isFollowedAuthor treats any nonzero
     * value as followed.
     */
    public int sectionId;
    /**
     * When set, "back to top" refreshes the section instead of flipping to its first page.
     */
    public boolean refreshOnBackToTop;

    public Section(TocSection toc) {
        // A null descriptor becomes an empty one so later reads and writes of tocSection fields
        // never start from null.
        if (toc == null) {
            toc = new TocSection();
        }
        this.tocSection = toc;
        this.sidebarGroups = new ArrayList<>(4);
        this.inProgress = new AtomicBoolean();
        this.meta = new Section$Meta();
        // The service defaults to the remote id, so remote id "x" with no service gives service
        // "x"; most other constructors then overwrite it through setService.
        if (tocSection.service == null) {
            tocSection.service = tocSection.remoteid;
        }
        isGoogleReader = (tocSection.service != null && tocSection.service.equals("googlereader"));

        // save meta changes in the background
        messages.filterByEnum(Section$SectionMessage.META_MODIFIED)
                .debounce(1000L, TimeUnit.MILLISECONDS)
                .observeOn(FlipboardManager.backgroundScheduler)
                .subscribe(new Action1<SectionMessageEvent>() {
                    @Override
                    public void call(SectionMessageEvent sectionMessageEvent) {
                        sectionMessageEvent.section.saveChanges();
                    }
                });
    }

    /**
     * Uses the section's own override when set, otherwise the override stored in a copy of the
     * current user's state data.
     */
    public final String getProminenceOverrideType() {
        String prominenceOverrideType = tocSection.prominenceOverrideType;
        return prominenceOverrideType == null
                ? FlipboardManager.sharedInstance.currentUser.copyUserState().state.data.prominenceOverrideType
                : prominenceOverrideType;
    }

    /**
     * setService runs last so that a null service becomes the default service string and
     * isGoogleReader follows the given value.
     */
    public Section(String remoteid, String title, String service, String imageURL, boolean _private) {
        this((TocSection) null);
        this.tocSection.remoteid = remoteid;
        // The display title and the section title get the same value.
        tocSection.sectionTitle = tocSection.title = title;
        tocSection.setImage(imageURL);
        tocSection._private = _private;
        setService(service);
    }

    /**
     * Unlike most other constructors, the service is copied as given, so a null service stays null
     * here instead of getting the default.
     */
    public Section(SearchResultItem search) {
        this((TocSection) null);
        tocSection.remoteid = String.valueOf(search.remoteid);
        tocSection.title = search.title;
        tocSection.sectionTitle = search.title;
        tocSection.description = search.description;
        tocSection.setImage(search.imageURL);
        tocSection.service = search.service;
    }

    /**
     * Used by the ConfigSection constructor; the section title falls back to the plain title when
     * the item has none.
     */
    private Section(ContentDrawerListItemSection cdlis) {
        this((TocSection) null);
        tocSection.remoteid = String.valueOf(cdlis.remoteid);
        tocSection.unreadRemoteid = cdlis.unreadRemoteid;
        tocSection.description = cdlis.description;
        tocSection.title = cdlis.title;
        tocSection.sectionTitle = cdlis.sectionTitle != null ? cdlis.sectionTitle : tocSection.title;
        tocSection.setImage(cdlis.imageURL);
        tocSection._private = cdlis._private;
        tocSection.showLogotypeImage = cdlis.showLogotypeImage;
        tocSection.enumerated = cdlis.enumerated;
        setService(cdlis.service != null ? cdlis.service : null);
    }

    public Section(FeedSectionLink link) {
        this((TocSection) null);
        Log log = Log.main;
        tocSection.remoteid = link.remoteid;
        tocSection.sectionTitle = tocSection.title = link.title;
        tocSection.setImage(link.getImage());
        tocSection._private = link._private;
        tocSection.isFollowingAuthor = link.isFollowingAuthor;
        tocSection.userid = link.userID;
        tocSection.description = link.description;
        tocSection.feedType = link.feedType;
        // Queues a debounced save of this new section's meta.
        markMetaModified();
        setService(link.service != null ? link.service : null);
    }

    /**
     * Builds a section for a first-run pick, with the given magazine name as title, a fixed
     * service string and public visibility (_private is false).
     */
    public Section(FirstRunSection firs, String magazineName) {
        this((TocSection) null);
        this.tocSection.remoteid = firs.remoteid;
        tocSection.sectionTitle = tocSection.title = magazineName;
        tocSection.setImage(firs.imageURL);
        tocSection.service = "flipboard";
        tocSection.description = firs.description;
        tocSection._private = false;
        tocSection.feedType = firs.feedType;
        markMetaModified();
    }

    /**Turn a service configuration into a TOC section.*/
    public Section(UserService service) {
        this((TocSection) null);
        // The service name serves as both remote id and service, and the title is the name from
        // that service's configuration.
        tocSection.remoteid = tocSection.service = service.service;
        tocSection.title = tocSection.sectionTitle = FlipboardManager.sharedInstance.getConfigService(String.valueOf(service.service)).getName();
        tocSection.setImage(service.getProfileImage());
        tocSection._private = true;
        setService(service.service);
    }

    public Section(ConfigSection cs) {
        // The cast selects the private ContentDrawerListItemSection constructor, which does the
        // field copying.
        this((ContentDrawerListItemSection) cs);
        if (tocSection.service == null) {
            tocSection.service = "flipboard";
        }
    }

    /**
     * When userService is null, nothing can be read from it, so the section is only marked private.
     */
    public Section(final Account account) {
        this((TocSection) null);
        if (account.userService != null) {
            UserService us = account.userService;
            // The remote id is the service's profile section id when it has one, otherwise the
            // service name itself.
            tocSection.remoteid = us.profileSection != null ? us.profileSection.remoteid : us.service;
            tocSection.title = account.getName();
            tocSection.setImage(us.getProfileImage());
            tocSection._private = true;
        } else {
            tocSection._private = true;
        }
    }

    /**Constructs a section with a single item. */
    public Section(FeedItem item) {
        // Local-only, so fetchItems and fetchItemsFromPage never start a load; isSingleItem makes
        // hasCachedItems return true.
        this(item.id, null, item.service, null, true);
        items = new ArrayList<>();
        items.add(item);
        isSingleItem = true;
        isLocalOnly = true;
    }

    public Section(FeedItem entry, FeedItem parent) {
        this(entry.id, entry.title, entry.service, parent.authorImage != null ? parent.authorImage.getImage() : null, false);
        // The entry's child items are copied into a new list; the parent only supplies the image,
        // from its author image when present.
        items = new ArrayList<>(entry.items);
        // items without a source URL inherit the entry's
        for (FeedItem item : items) {
            item.sourceURL = item.sourceURL != null ? item.sourceURL : entry.sourceURL;
        }
        isSingleItem = true;
        isLocalOnly = true;
    }

    /**
     * Restores a section from a stored database row.
     */
    public Section(DatabaseHandler db) {
        // Reads the columns id, descriptor, tocItem, pos and metaData; descriptor, TOC item and
        // meta are parsed from JSON with JsonMapper.
        this((TocSection) null);
        sectionId = db.getInt("id");
        byte[] tocData = db.getBlob("descriptor");
        boolean hasToc = tocData != null;
        if (hasToc) {
            // The parsed descriptor replaces the empty one from the chained constructor, and
            // setService applies the default service to it.
            tocSection = JsonMapper.fromJson(tocData, TocSection.class);
            if (tocSection.sectionTitle == null) {
                tocSection.sectionTitle = tocSection.title;
            }
            setService(tocSection.service);
        }
        System.out.println("Parsed section " + tocSection.title + ", private: " + tocSection._private);

        byte[] itemData = db.getBlob("tocItem");
        if (itemData != null) {
            FeedItem item = JsonMapper.fromJson(itemData, FeedItem.class);
            // The stored TOC item passes through setCurrentTocItem, so a stored group resolves to
            // its first leaf.
            setCurrentTocItem(item);
        }
        // With no stored remote id the service name stands in, the reverse of the main
        // constructor's default.
        if (tocSection.remoteid == null) {
            tocSection.remoteid = tocSection.service;
        }

        // get other fields
        position = db.getInt("pos");
        byte[] metaData = db.getBlob("metaData");
        if (hasToc) {
            // Meta is parsed only when a descriptor was stored; otherwise the default meta stays
            // and is flagged modified so the next saveChanges writes it.
            meta = JsonMapper.fromJson(metaData, Section$Meta.class);
        }
        if (!hasToc) {
            meta.modified = true;
        }
    }

    /**
     * Creates a default meta when the field is null, so callers never get null.
     */
    public final Section$Meta getMeta() {
        if (this.meta == null) {
            this.meta = new Section$Meta();
        }
        return this.meta;
    }

    /**
     * A null service is stored as the default service string, but isGoogleReader is computed from
     * the argument, so null gives false.
     */
    void setService(String service) {
        tocSection.service = service != null ? service : "flipboard";
        isGoogleReader = (service != null && service.equals("googlereader"));
    }

    public final String getTitle() {
        // Cover stories always use the name from the app's string resources, whatever titles the
        // descriptor holds.
        if (isCoverStories()) {
            return FlipboardApplication.instance.getResources().getString(R.string.cover_stories_section_name);
        } else if (tocSection.sectionTitle != null) {
            return tocSection.sectionTitle;
        } else if (tocSection.title != null) {
            return tocSection.title;
        } else {
            return null;
        }
    }

    public final boolean isPublicMagazine() {
        // A missing visibility counts as public, matching the default in Section$Meta.
        return meta.magazineVisibility == null || meta.magazineVisibility == Section$MagazineVisibility.publicMagazine;
    }

    public final boolean matchesPageKey(String key) {
        // The key must not be null; when currentKey is null the result is false.
        return key.equals(currentKey);
    }

    /**
     * Groups are unwrapped to their first child until a non-group or an empty group is reached;
     * for example group G holding group H holding item A ends at A.
     */
    public final void setCurrentTocItem(FeedItem tocItem) {
        currentTocItem = tocItem;
        // always show first item for group sections
        while (currentTocItem != null && currentTocItem.isGroup()
                && currentTocItem.items != null && !currentTocItem.items.isEmpty()) {
            currentTocItem = currentTocItem.items.get(0);
        }
    }

    public final boolean needsRefresh() {
        // True after error() or after expanding a collapsed section, or when nothing was ever
        // loaded and no TOC item is known.
        return isClosed || (currentTocItem == null && !loadedOnce);
    }

    /**
     * A load ended in an error: loading stops and the section is marked for a refetch.
     */
    final void error() {
        isLoading = false;
        isClosed = true;
    }

    public final void setPlaceholder(boolean placeHolder) {
        // Meta is marked modified only on an actual change, so repeated calls with the same value
        // queue no save.
        if (meta.isPlaceHolder != placeHolder) {
            meta.isPlaceHolder = placeHolder;
            markMetaModified();
        }
    }

    public final void setCollapsed(boolean newCollapsed) {
        if (this.collapsed != newCollapsed) {
            // Expanding a section marks it closed so needsRefresh asks for a fresh load;
            // collapsing leaves isClosed as it was.
            if (!newCollapsed) {
                this.isClosed = true;
            }
            this.collapsed = newCollapsed;
        }
    }


    /**
     * Emits the loaded list at once; otherwise, on each subscription, reads items through
     * ItemsFunc on the background scheduler, stores them with setItems on a computation thread and
     * delivers them on the main thread.
     */
    public final Observable<List<FeedItem>> getItemsObservable() {
        if (items != null) {
            return Observable.just(items);
        } else {
            return Observable.from(new Section[]{this})
                    .subscribeOn(FlipboardManager.backgroundScheduler)
                    .map(new ItemsFunc())
                    .observeOn(rx.schedulers.Schedulers.computation())
                    .map(new Func1<List<FeedItem>, List<FeedItem>>() {
                        @Override
                        public List<FeedItem> call(List<FeedItem> feedItems) {
                            setItems(feedItems);
                            // Items read this way are the section's full content, so the
                            // single-item marking no longer applies.
                            isSingleItem = false;
                            return feedItems;
                        }
                    }).observeOn(AndroidSchedulers.mainThread());
        }
    }

    public final Observable<List<SidebarGroup>> getSidebarObservable() {
        if (sidebarGroups == null) {
            // subscribeOn moves the whole chain, SidebarFunc included, to the background
            // scheduler; the result is stored on the main thread before it is emitted.
            return Observable.from(new Section[]{this})
                    .map(new SidebarFunc())
                    .subscribeOn(FlipboardManager.backgroundScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<List<SidebarGroup>, List<SidebarGroup>>() {
                        @Override
                        public List<SidebarGroup> call(List<SidebarGroup> sidebarGroups) {
                            Section.this.sidebarGroups = sidebarGroups;
                            return sidebarGroups;
                        }
                    });
        } else {
            // A known list, even an empty one, is emitted as is without fetching.
            return Observable.just(sidebarGroups).observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Whether the section has subsections to pick from, once its sidebar is known.
     */
    public final Observable<Boolean> hasSubsectionsObservable() {
        // Inherits the sidebar observable's threading, so the answer arrives on the main thread.
        return getSidebarObservable().map(new Func1<List<SidebarGroup>, Boolean>() {
            @Override
            public Boolean call(List<SidebarGroup> groups) {
                return flipboard.activities.SubsectionActivity.hasSubsections(groups);
            }
        });
    }

    /**
     * True only for single-item sections and previews, whatever the items list holds.
     */
    public final boolean hasCachedItems() {
        return isSingleItem || isPreview;
    }

    public final boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    public final boolean hasNonCoverItems() {
        if (items != null && !items.isEmpty()) {
            // Examples: [cover] gives false, [cover, a] gives true, [a] gives true, and a null or
            // empty list gives false.
            FeedItem firstItem = items.get(0);
            // it's OK for there to be no cover item, but if the first item is a cover item, it's
            // not OK for it to be the only item
            return !firstItem.isSectionCover() || items.size() > 1;
        }

        return false;
    }

    public final void setItems(List<FeedItem> sf) {
        // The replaced list moves into pendingItems first, so findItem can still locate items a
        // caller got from it.
        addPendingItems(items);
        if (sf != null) {
            // A CopyOnWriteArrayList copy lets other threads iterate the items while entries
            // change without a ConcurrentModificationException; the caller's list itself is not
            // kept.
            items = new CopyOnWriteArrayList<>(sf);
        } else {
            items = null;
        }
        // Runs after every replacement, also on clear, when allSameAuthor goes back to true.
        updateCoverAndAuthors();
    }

    /**
     * Synchronized, and builds a new set before swapping the reference, so a reader iterating the
     * old set is not disturbed; duplicates merge by FeedItem's equals and hashCode, and null or
     * empty input changes nothing.
     */
    public final synchronized void addPendingItems(List<FeedItem> items) {
        if (items != null && !items.isEmpty()) {
            Set<FeedItem> newPendingItems = new HashSet<>();
            if (pendingItems != null) {
                newPendingItems.addAll(pendingItems);
            }
            newPendingItems.addAll(items);
            pendingItems = newPendingItems;
        }
    }

    public final List<FeedItem> loadItems() {
        if (items == null) {
            // Reads from ItemCache on the calling thread; pickTocItem calls this from background
            // work.
            items = ItemCache.readItems(this);
            for (FeedItem item : items) {
                // Sidebar items stored among the items rebuild the sidebar; the null handler means
                // no END_UPDATE is sent for them.
                if (item.isSidebar()) {
                    updateSidebar(item, null);
                }
            }
            // With items now set, pickTocItem searches them directly rather than scheduling
            // another background load.
            if (currentTocItem == null) {
                pickTocItem(null);
            }
        }
        return items;
    }

    public final void releaseCache() {
        // Both are cleared even when the method returns early below; the null sidebar is fetched
        // again by getSidebarObservable.
        pendingItems = null;
        sidebarGroups = null;
        if (isUpdating) {
            // Never release the cache while the section is being updated.
            return;
        }

        // The cover stories section, and any section with a load in progress, keep their items in
        // memory.
        if (isCoverStories()) {
            return;
        }

        if (inProgress.get()) {
            return;
        }

        // Pending meta and items are saved before the list is dropped; setItems(null) then moves
        // the dropped items into pendingItems again.
        if (items != null) {
            saveChanges();
            setItems(null);
            isSingleItem = false;
        }
    }

    public final FeedItem findItem(String findID) {
        // Loads the items from the cache if needed, then searches the current items and, failing
        // that, items replaced earlier.
        loadItems();
        FeedItem fi = null;
        for (FeedItem tempItem : items) {
            fi = findItemIn(tempItem, findID);
            if (fi != null) {
                break;
            }
        }

        if (fi == null && pendingItems != null) {
            for (FeedItem tempItem : pendingItems) {
                fi = findItemIn(tempItem, findID);
                if (fi != null) {
                    break;
                }
            }
        }

        return fi;
    }

    /**
     * Searches one top-level item: a non-group matches on its own id, its primary item's id or
     * that item's original's id, then on the ids of its direct children; groups are searched
     * recursively.
     */
    private FeedItem findItemIn(FeedItem tocItem, String findID) {
        while (!tocItem.isGroup()) {
            // if there was a match and its an item, return it
            if (tocItem.id != null && tocItem.id.equals(findID)) {
                return tocItem;
            }

            if (tocItem.getPrimaryItem().id != null && tocItem.getPrimaryItem().id.equals(findID)) {
                return tocItem.getPrimaryItem();
            }

            if (tocItem.getPrimaryItem().getOriginal().id != null && tocItem.getPrimaryItem().getOriginal().id.equals(findID)) {
                return tocItem.getPrimaryItem().getOriginal();
            }

            // A non-group without children is a dead end unless it is an activity item, which
            // continues with the item it refers to.
            if (tocItem.items == null || tocItem.items.isEmpty()) {
                if (!tocItem.isActivityItem()) {
                    return null;
                }
            } else {
                // Children of a non-group are matched only by their own id, one level deep, and a
                // miss ends the search for this item.
                for (FeedItem tempItem : tocItem.items) {
                    if (tempItem.id != null && tempItem.id.equals(findID)) {
                        return tempItem;
                    }
                }
                return null;
            }
            // activity items are searched through the item they refer to
            tocItem = tocItem.refersTo;
        }

        // if there was a match and its an item, return it
        if (tocItem.id != null && tocItem.id.equals(findID)) {
            return tocItem;
        }

        // search the list of items in the group
        if (tocItem.items != null) {
            // Each child of a group goes through the full search again, so nested groups and
            // activity items inside groups are covered.
            for (FeedItem item : tocItem.items) {
                item = findItemIn(item, findID);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Skipped entirely while a load is in progress; otherwise empties the items, cover, sidebar
     * and cached items.
     */
    public final void reset() {
        if (!inProgress.get()) {
            // Unloaded items stay null; loaded ones become an empty list, so the section reads as
            // loaded but empty.
            if (items != null) {
                items = new ArrayList<>();
            }
            sectionCoverItem = null;
            sidebarGroups = new ArrayList<>(4);
            // When items were loaded, the now empty list offers no candidate, so pickTocItem
            // clears any current TOC item and sends NEW_TOC_ITEM with null.
            pickTocItem(null);
            ItemCache.clearItems(this);
        }
    }

    @Override
    public final int getSectionId() {
        return sectionId;
    }

    @Override
    public final String getSourceType() {
        return "sections";
    }

    /**
     * Takes the shared manager's current user on the first call and returns that same user on
     * later calls.
     */
    final User getUser() {
        if (user == null) {
            user = FlipboardManager.sharedInstance.currentUser;
        }
        return user;
    }

    final public boolean isFollowedAuthor() {
        // Any stored section, with a nonzero sectionId, counts as followed, as does a descriptor
        // flagged isFollowingAuthor.
        return sectionId != 0 || tocSection.isFollowingAuthor;
    }

    final public boolean isBlockedAuthor() {
        // Blocking applies only to profile sections.
        return isProfile() && tocSection.isBlockingAuthor;
    }

    /**
     * Returns true for the cover stories section. A matching remote id is replaced by the shared
     * constant so that later checks can compare by reference.
     */
    public final boolean isCoverStories() {
        // The reference comparison is the fast path; an equal but different string is replaced by
        // the constant and the method returns true.
        if (COVER_STORIES_REMOTEID != tocSection.remoteid) {
            if (COVER_STORIES_REMOTEID.equals(tocSection.remoteid)) {
                tocSection.remoteid = COVER_STORIES_REMOTEID;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the remoteId of this section matches the argument; also returns true
     * if the argument is an "unreadRemoteid" of this section.
     *
     * @param id remote id
     * @return true if the section matches the passed in id
     */
    public final boolean matchesRemoteid(String id) {
        // The id must not be null. Example: for id "a/b" and remote id "auth/a/b", the direct
        // checks fail, the prefixed id "auth/a/b" matches, and the result is true.
        boolean matches = id.equals(tocSection.remoteid) || id.equals(tocSection.unreadRemoteid);
        if (!matches && !id.startsWith("auth/")) {
            // check the auth/ variants
            String authVersion = "auth/" + id;
            matches = authVersion.equals(tocSection.remoteid) || authVersion.equals(tocSection.unreadRemoteid);
        }
        return matches;
    }

    public final boolean matchesLink(FeedSectionLink link) {
        // Rules out a null link or remote id before matchesRemoteid, which calls equals on its
        // argument.
        return link != null && link.remoteid != null && matchesRemoteid(link.remoteid);
    }

    /**
     * Returns true if the passed in value changes the current in-progress state.
     *
     * @param newValue new value
     * @return true if the new value was set
     */
    public final boolean setInProgress(boolean newValue) {
        // getAndSet makes the read and write one step, so of two threads setting true at once only
        // one sees a change and notifies; false to true notifies and returns true, true to true
        // returns false.
        boolean oldValue = inProgress.getAndSet(newValue);
        if (oldValue != newValue) {
            notifyObservers(Section$Message.IN_PROGRESS, newValue);
            return true;
        } else {
            return false;
        }
    }

    public final Intent createLaunchIntent(Context context, Bundle analyticsExtras) {
        FlipboardManager fm = FlipboardManager.sharedInstance;
        Intent intent;
        // Login is needed when the remote id names a known service and the current user has no
        // account for it; the intent then opens the login screen for that service.
        boolean needsLogin = fm.hasService(tocSection.remoteid) && getUser().getAccount(tocSection.remoteid) == null;

        if (needsLogin) {
            intent = new Intent(context, ServiceLoginActivity.class).putExtra("service", tocSection.remoteid);
            intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginTOC");
        } else {
            intent = createSectionIntent(context, tocSection.remoteid, analyticsExtras);
        }
        return intent;
    }

    /**
     * Creates an intent to launch the specified section in the {@link SectionActivity}, with the
     * specified <code>analyticsExtras</code>.
     */
    public static Intent createSectionIntent(Context context, String sectionRemoteId, Bundle analyticsExtras) {
        // The section is identified by its remote id under "sid"; analytics extras are attached
        // only when given.
        final Intent intent = new Intent(context, SectionActivity.class);
        intent.putExtra("sid", sectionRemoteId);
        if (analyticsExtras != null) {
            intent.putExtra("extra_content_discovery_from_source", analyticsExtras);
        }
        return intent;
    }

    /**
     * Load initial section items.
     *
     * @param force      force loading, ignoring on-demand policies
     * @param callback   callback
     * @param nav        extras passed to the loader
     * @return true if loading was started
     */
    public final boolean fetchItems(boolean force, Callback2<Object> callback, Bundle nav) {
        // Returns false without loading when the feed is frozen, when the network is in on-demand
        // mode and force is false, or for local-only sections.
        if (FlipboardManager.sharedInstance.isFeedFrozen()) {
            return false;
        }

        if (!force && NetworkManager.instance.isOnDemand()) {
            return false;
        }

        if (isLocalOnly) {
            return false;
        }
        // A new loader is made per call; the callback is attached only if the loader accepted the
        // section.
        SectionLoader l = FlipboardManager.sharedInstance.getFlap().createSectionLoader(getUser(), force);
        boolean started = l.addSection(this, null, nav);
        if (started) {
            if (callback != null) {
                l.listener = callback;
            }
            l.start();
        }
        return started;
    }

    /**
     * Load more items.
     *
     * @param force      force loading, ignoring on-demand policies
     * @param pageKey    pageKey to start from
     * @param nav        extras passed to the loader
     * @return true if loading is in progress
     */
    public final boolean fetchItemsFromPage(boolean force, String pageKey, Bundle nav) {
        // Returns false only for these guards; past them it returns true, even for local-only
        // sections and when the loader refuses the section.
        if (FlipboardManager.sharedInstance.isFeedFrozen()) {
            return false;
        }

        if (isPreview) {
            return false;
        }
        if (isLoading) {
            return false;
        }
        if (!force && NetworkManager.instance.isOnDemand()) {
            return false;
        }

        // Local-only sections have nothing to fetch, so no loader is made.
        if (!isLocalOnly) {
            SectionLoader l = FlipboardManager.sharedInstance.getFlap().createSectionLoader(getUser(), force);
            String startPage = pageKey;
            if (startPage == null) {
                // start at the next page down from our last page of items
                FeedItem oldItem = items != null && items.size() > 0 ? items.get(items.size() - 1) : null;
                // Without a page key, loading continues from the last loaded item's page key; for
                // example items a, b, c with c on page "p3" start at "p3", and no items means a
                // null start page.
                startPage = oldItem != null ? oldItem.getPageKey() : null;
            }
            if (l.addSection(this, startPage, nav)) {
                l.start();
            }
        }
        return true;
    }

    /**
     * Finds the most useful item in the TOC to use as an cover for this section.
     *
     * @param r an optional Runnable that is run when the cover item changes
     */
    public final void pickTocItem(final Runnable r) {
        // Items must be loaded first; loading runs in the background and the method then calls
        // itself again with the same runnable.
        if (items == null) {
            FlipboardManager.sharedInstance.runInBackground("Section:pickTOCItem", new Runnable() {
                @Override
                public void run() {
                    loadItems();
                    pickTocItem(r);
                }
            });
            return;
        }
        // The first top-level item that yields a usable TOC item wins, searching depth-first into
        // groups.
        for (FeedItem i : items) {
            if (pickTocItemIn(i, r)) {
                return;
            }
        }

        // With no usable item, an existing TOC item is cleared, marked as a change to save, r runs
        // and observers get null; with no current item nothing happens.
        if (currentTocItem != null) {
            setCurrentTocItem(null);
            markUpdated(true);
            if (r != null) {
                r.run();
            }
            notifyObservers(Section$Message.NEW_TOC_ITEM, null);
        }
    }

    /**
     * Returns true when this item, or for a group one of its children, became the TOC item;
     * sidebar, cover, untyped, id-less and muted items are never chosen.
     */
    final boolean pickTocItemIn(FeedItem tocItem, Runnable r) {
        if (tocItem == null) {
            return false;
        }
        if (tocItem.type == null) {
            return false;
        }
        if (tocItem.isSectionCover()) {
            return false;
        }
        if (tocItem.isSidebar()) {
            return false;
        }
        if (tocItem.id == null) {
            return false;
        }
        if (isBlockedItem(tocItem)) {
            return false;
        }
        if (tocItem.isGroup()) {
            // Children are tried in order; a group itself is never the TOC item.
            for (int i = 0; i < tocItem.items.size(); i++) {
                FeedItem subItem = tocItem.items.get(i);
                if (pickTocItemIn(subItem, r)) {
                    return true;
                }
            }
            return false;
        }

        // A candidate needs a cover title or an image to show.
        if (CoverHelper.getCoverTitle(tocItem) == null && tocItem.getImageUrl() == null) {
            return false;
        }

        // only notify the observer if cover item changes
        FeedItem oldTocItem = currentTocItem;
        // The item passes through setCurrentTocItem before the comparison; the method returns true
        // even when nothing changed, which stops the search.
        setCurrentTocItem(tocItem);
        // Observers and r hear only of a real change, compared with equals against the previous
        // item.
        if (oldTocItem == null || !oldTocItem.equals(tocItem)) {
            if (r != null) {
                r.run();
            }
            String oldID = oldTocItem == null ? null : oldTocItem.id;
            String newID = tocItem == null ? null : tocItem.id;
            notifyObservers(Section$Message.NEW_TOC_ITEM, currentTocItem);
            // markUpdated(true) flags the items for the next saveChanges.
            markUpdated(true);
        }
        return true;
    }

    public final boolean isSameSection(Section s) {
        // Two sections with null remote ids count as the same; s must not be null.
        return tocSection.remoteid == null ? s.tocSection.remoteid == null : tocSection.remoteid.equals(s.tocSection.remoteid);
    }

    public final boolean isBlockedItem(final FeedItem item) {
        // Muting is looked up per user and scoped to this section's remote id.
        return (getUser().isItemMuted(item, String.valueOf(tocSection.remoteid)));
    }

    /**
     * Records the update time of this section and whether its items need saving.
     *
     * @param needsSave true when this object needs to be saved
     */
    public final void markUpdated(boolean needsSave) {
        // Passing false also clears a pending item save.
        lastUpdateTime = System.currentTimeMillis();
        saveNeeded = needsSave;
    }

    /**
     * Save changes made to this instance to our parent user's persisted sections.
     */
    public final void saveChanges() {
        // The meta save runs on a background thread through the user; the flag is cleared as soon
        // as the save is queued, not when it finishes.
        if (meta.modified) {
            FlipboardManager.sharedInstance.runInBackground("Section:saveChanges", new Runnable() {
                @Override
                public void run() {
                    getUser().saveSection(Section.this);
                }
            });
            meta.modified = false;
        }

        if (saveNeeded) {
            // Items are written on the calling thread.
            ItemCache.saveItems(this);
            saveNeeded = false;
        }
    }

    /**
     * Recomputes sectionCoverItem and allSameAuthor from the current items; a null list leaves
     * allSameAuthor true and the cover unchanged.
     */
    final void updateCoverAndAuthors() {
        allSameAuthor = true;
        if (items != null) {
            String authorUsername = null;
            FeedItem coverItem = null;
            for (FeedItem item : items) {
                // Only the first cover item that ArticlePreloader accepts is kept.
                if (item.isSectionCover() && ArticlePreloader.isValidItem(item)) {
                    if (coverItem == null) {
                        coverItem = item;
                    }
                }

                FeedItem primaryItem = item.getPrimaryItem();
                // The first author found becomes the reference; for example authors u1, u1 keep
                // allSameAuthor true, u1, u2 make it false, and any item without an author makes
                // it false.
                if (authorUsername == null && primaryItem.authorUsername != null) {
                    authorUsername = primaryItem.authorUsername;
                    continue;
                }
                if (primaryItem.authorUsername == null || !authorUsername.equals(primaryItem.authorUsername)) {
                    allSameAuthor = false;
                    continue;
                }
            }
            // With no valid cover among the items, the previous cover item is kept.
            if (coverItem != null) {
                this.sectionCoverItem = coverItem;
            }
        }
    }

    public final void markMetaModified() {
        // The flag is set before the event so the debounced saveChanges sees it and saves the
        // meta.
        meta.modified = true;
        messages.onNext(new SectionMessageEvent(Section$SectionMessage.META_MODIFIED, this));
    }

    @Override
    public final String toString() {
        // The item count is 0 when items are not loaded.
        return Format.format("Section[id=%d, pos=%d: service=%s, sectionId=%s, remoteId=%s, unreadRemoteId=%s, title=%s, nitems=%d, meta=%s, observers=%s]",
                sectionId, position, tocSection.service, tocSection.remoteid, tocSection.remoteid, tocSection.unreadRemoteid, getTitle(),
                items != null ? items.size() : 0, meta, observers.length);
    }

    /**Create Section from a dynamic ContentDrawerListItem.*/
    public static Section fromListItem(ContentDrawerListItem listItem) {
        // Returns null for a null item and for any item type other than the two handled here.
        if (listItem == null) {
            return null;
        }

        Section s = null;
        // Type 4 is a ConfigSection; type 8 is a SectionListItem, and only its "feed" kind becomes
        // a section.
        if (listItem.getItemType() == 4) {
            final ConfigSection cs = (ConfigSection) listItem;
            s = new Section(cs);
        } else if (listItem.getItemType() == 8 && ((SectionListItem) listItem).type.equals("feed")) {
            final SectionListItem cs = (SectionListItem) listItem;
            s = new Section(cs);
        }

        return s;
    }

    public final boolean isMagazine() {
        return tocSection.feedType != null && tocSection.feedType.equals("magazine");
    }

    public final boolean isTopic() {
        return tocSection.feedType != null && tocSection.feedType.equals("topic");
    }

    public final boolean isProfile() {
        return tocSection.feedType != null && tocSection.feedType.equals("profile");
    }

    public final boolean isOwnProfile() {
        if (isProfile()) {
            final FlipboardManager fm = FlipboardManager.sharedInstance;
            final String uid = fm.currentUser.uid;
            // A null uid or the uid "0" never matches.
            if (uid != null && !uid.equals("0")) {
                return uid.equals(tocSection.userid);
            }
        }
        return false;
    }

    public final boolean isFlipboardProfile() {
        return isProfile() && "flipboard".equals(tocSection.service);
    }

    public final boolean hasPrivateProfile() {
        // Only profile sections with the default service string qualify: either the page key is
        // "privateProfile" or a sidebar group has a render hint with style "profile" and type
        // "pageboxProfile", compared ignoring case.
        if (isFlipboardProfile()) {
            if (matchesPageKey("privateProfile")) {
                return true;
            }

            if (sidebarGroups != null) {
                for (SidebarGroup group : sidebarGroups) {
                    for (SidebarGroup$RenderHints renderHints : group.renderHints) {
                        if ("profile".equalsIgnoreCase(renderHints.style) && "pageboxProfile".equalsIgnoreCase(renderHints.type)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public final boolean hasCover() {
        return (sectionCoverItem != null);
    }

    /**
     * Phone profiles open on the profile cover, which carries its own header.
     */
    public final boolean isProfileHeaderEnabled() {
        return isProfile() && FlipboardApplication.instance.isPhone();
    }

    /**
     * A cover with a picture gets a shade behind the page header, so the header reads over it.
     */
    public final boolean hasCoverOverlay() {
        return sectionCoverItem != null && sectionCoverItem.getImage() != null;
    }

    public final boolean isOwnedBy(final User u) {
        final String uid = u.uid;
        // Same rule as isOwnProfile: a null or "0" uid never owns a section.
        if (uid != null && !uid.equals("0")) {
            return uid.equals(tocSection.userid);
        } else {
            return false;
        }
    }


    /**
     * Handles one streamed sidebar item by its sidebarType: "sidebar" replaces the groups, "group"
     * fills one group, "EOS" finishes the sidebar; other types are ignored.
     */
    final void updateSidebar(FeedItem item, SectionUpdateHandler su) {
        if (item.sidebarType.equals("sidebar")) {
            // The groups are copied into a new list, and the profile link and background image
            // move into meta.
            this.sidebarGroups = new ArrayList<>(item.groups);
            meta.profileSectionLink = item.profileSectionLink;
            meta.profileBackgroundImage = item.profileBackgroundImage;
            sidebarLoaded = false;

        } else if (item.sidebarType.equals("group")) {
            // A group item may arrive before its group is known, so unmatched items wait in
            // pendingGroupItems.
            SidebarGroup sidebarGroup = updateGroup(item);
            if (sidebarGroup == null) {
                // if group not found, keep the item until the end of the sidebar
                if (pendingGroupItems == null) {
                    pendingGroupItems = new ArrayList<>();
                }
                pendingGroupItems.add(item);
            }
        } else if (item.sidebarType.equals("EOS")) {

            // when end of sidebar is detected, ensure items for any unfound groups are properly set
            if (pendingGroupItems != null) {
                // Queued items are tried again against the final groups; any still unmatched are
                // dropped with the list.
                for (FeedItem pendingGroup : pendingGroupItems) {
                    updateGroup(pendingGroup);
                }
            }
            pendingGroupItems = null;

            meta.modified = true;
            // Queues the debounced save of the sidebar-derived meta fields.
            markMetaModified();
            notifyObservers(Section$Message.NEW_SIDEBAR_DATA, null);
            sidebarLoaded = true;
            // END_UPDATE is sent once per pending update, and only when a handler supplies the
            // summary.
            if (sidebarUpdatePending && su != null) {
                sidebarUpdatePending = false;
                notifyObservers(Section$Message.END_UPDATE, su.createSummary());
            }

            ItemCache.trace("ItemCache:saveSidebarToDisk");
            if (this != null && tocSection.remoteid != null) {
                // The final groups are written to the sidebar cache under this section's remote
                // id.
                ItemCache.getInstance().saveSidebar(tocSection.remoteid, sidebarGroups);
            }
        }
    }

    /**Returns the updated group, or null if the group was not found. */
    private SidebarGroup updateGroup(FeedItem item) {
        // Finds the first group whose groupId equals the item's, replaces its items with the
        // item's, and sets the impression value only when the item has one.
        SidebarGroup sidebarGroup = null;
        List<SidebarGroup> groups = this.sidebarGroups;
        if (groups != null) {
            // Any group update, matched or not, marks the sidebar as not fully loaded until the
            // next end-of-sidebar item, whenever a group list exists.
            this.sidebarLoaded = false;
            for (int k = 0; k < groups.size() && sidebarGroup == null; k++) {
                SidebarGroup g = groups.get(k);
                if (item.groupId.equals(g.groupId)) {
                    sidebarGroup = g;
                }
            }
            if (sidebarGroup != null) {
                sidebarGroup.clearItems();
                sidebarGroup.addItems(item.items);
                if (item.impressionValue != null) {
                    sidebarGroup.setImpressionValue(item.impressionValue);
                }
            }
        }
        return sidebarGroup;
    }

    /**
     * Starts a RemoveContributorRequest for targetUserID's section; on success the local list, the
     * caller and the observers are updated in that order, and on failure only the caller hears.
     */
    final public void removeContributor(String targetUserID, final Commentary contributorToRemove,
                                        final ResultObserver<FLObject> observer) {
        final FlipboardManager fm = FlipboardManager.sharedInstance;
        final String userIdToRemove = contributorToRemove.userid;
        new RemoveContributorRequest(fm, fm.currentUser)
                .start(targetUserID, userIdToRemove, new ResultObserver<FLObject>() {
                    @Override
                    public void notifySuccess(FLObject success) {
                        if (contributors != null) {
                            // The contributor is matched by Commentary's equals; a null list is
                            // left as is.
                            contributors.remove(contributorToRemove);
                        }
                        if (observer != null) {
                            observer.notifySuccess(success);
                        }
                        // Observers are told even when no observer was passed.
                        notifyObservers(Section$Message.CONTRIBUTORS_CHANGED, null);
                    }

                    @Override
                    public void notifyFailure(String message) {
                        if (observer != null) {
                            observer.notifyFailure(message);
                        }
                    }
                });
    }
}
