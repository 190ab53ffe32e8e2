/*
 * Each loader adds itself to the Flap's pendingRequests list when built and leaves it through
 * finishRequests, which also clears the in-progress flag on every queued section. performRequest
 * builds one URL naming all queued sections and options, and posts a deflated form listing the
 * encoded ids of items already cached. It then streams FeedItems back and routes each one by its
 * sectionID to that section's FeedItemListeners. Items are end-of-stream markers, section
 * metadata, abbreviations of cached items or full new items, while userMetadata items update the
 * user's uid, revision and experiments. The finished flag is set only by cancel and is checked
 * between steps, so a cancelled load stops quietly.
 */
package flipboard.service;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.abtest.AbTestManager;
import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.json.JsonMapper;
import flipboard.json.JsonIterator;
import flipboard.usage.UsageLogger;
import flipboard.gui.FLWebView;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.TocSection;
import flipboard.toolbox.Format;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.Stringifier;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.Callback2;
import flipboard.util.Log;

import net.hockeyapp.android.ExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fetches updates for a batch of sections with a single call to /v1/users/updateFeed. Sections are
 * queued with {@link #addSection} and fetched once {@link #execute} is called; {@link #cancel} stops the parsing.
 */
public final class SectionLoader extends FlapTask {
    /**
     * When set, this receives null on a 418 response; when unset, a forced load cancels pending
     * work instead.
     */
    public Callback2<Object> listener;
    /**
     * A negative value means unset; zero or more overrides the configured item counts in
     * performRequest, though a resulting zero is still raised to 10.
     */
    public int loadLimit = -1;
    /**
     * Copied in setCoverSections; when non-null, the remote ids of these sections are sent as the
     * coverSections parameter.
     */
    List<Section> coverSections;
    /**
     * Set only by cancel; performRequest checks it after the response code, before each item and
     * when an IOException arrives.
     */
    boolean finished;
    final Flap flap;
    final boolean enabled2 = true;
    /**
     * True once a bundle with a non-null page key is queued; only one such load-more is allowed
     * per loader, and it changes how end-of-stream markers update isLoading and which timing
     * metrics are logged.
     */
    boolean moreRequested;
    /**
     * One bundle per queued section, in queue order; the first bundle decides pinnedItemId and the
     * last one supplies the page key and extras that are sent.
     */
    final List<SectionBundle> sectionRequests;
    /**
     * Wall-clock start set by execute; per-section timestamps and the client-start-delay metrics
     * are measured from it.
     */
    long startTimeMillis;
    private int pendingCount = 0;
    /**
     * Open only while performRequest parses the response; nextItem reads it and the inner finally
     * closes it.
     */
    private JsonIterator<FeedItem> feedItems;
    /**
     * Read once at construction, so a later layout change does not alter this loader's inlineAML
     * parameter.
     */
    private boolean inlineAml = FlipboardManager.sharedInstance.isPhoneLayout;
    /**
     * Set for a load the user asked for; the server is told wasAutoRefresh=!force.
     */
    final boolean force;

    /**
     * Registration happens under the list's own lock, so the loader counts as pending even before
     * any section is queued; finishRequests removes it under the same lock.
     */
    SectionLoader(Flap flap, User user, boolean force) {
        super(flap, user);
        this.flap = flap;
        this.force = force;
        sectionRequests = new ArrayList<>();
        synchronized (flap.pendingRequests) {
            flap.pendingRequests.add(this);
        }
    }

    /**
     * A copy is kept so later changes to the caller's list do not alter the coverSections
     * parameter.
     */
    public final void setCoverSections(List<Section> coverSections) {
        this.coverSections = new ArrayList<>(coverSections);
    }

    /**
     * Queues each section that is not queued yet, as addSection does without a page key.
     */
    public final void addSections(List<Section> sections) {
        for (Section section : sections) {
            addSection(section, null, null);
        }
    }

    /**
     * Returns true only when the section was queued: it must not be a placeholder,
     * setInProgress(true) must succeed, and either key is null or the section has no cached items.
     * Example: a section with cached items and key "p2" returns false and the queue is left as it
     * was.
     */
    public final boolean addSection(Section section, String key, Bundle extras) {
        boolean added = false;
        // With the background executor on, a non-null key that is blank reports a saved exception,
        // but the call goes on; key.trim() runs only after the null check.
        if (FlipboardManager.sharedInstance.useBackgroundExecutor && key != null && key.trim().length() == 0) {
            RuntimeException runtimeException = new RuntimeException(Format.format("Pagekey: '%s', section: %s", key, section.tocSection.remoteid));
            Exception e = new IllegalStateException("Added section with pagekey that is not null but still empty", runtimeException);
            e.fillInStackTrace();
            ExceptionHandler.saveException(e, new HockeyAppCrashListener());
        }
        if (!section.hasCachedItems() || key == null) {
            if (!section.meta.isPlaceHolder) {
                section.isClosed = false;
                // A false result means the section is already being loaded, so it is not queued a
                // second time.
                if (!section.setInProgress(true)) {
                    Log log = Flap.log;
                } else {
                    if (key != null) {
                        // A second non-null key in the same loader throws instead of being queued.
                        if (moreRequested) {
                            throw new UnsupportedOperationException("only one 'more' request at a time is supported");
                        }
                        moreRequested = true;
                    }
                    sectionRequests.add(new SectionBundle(section, key, extras, new SectionUpdateHandler(section), null));
                    // lastFetchTime uses the monotonic elapsed clock, while tocSection.lastUpdated
                    // takes wall-clock time.
                    section.lastFetchTime = SystemClock.elapsedRealtime();
                    long currentTimeMillis = System.currentTimeMillis();
                    section.tocSection.lastUpdated = currentTimeMillis;
                    added = true;
                }
            }
        } else {
            // A cached section asked for another page is reopened but not fetched, so the call
            // returns false.
            Log log = Flap.log;
            section.getTitle();
            section.isClosed = false;
        }
        return added;
    }

    @Override
    public final synchronized boolean cancel() {
        boolean cancelled = false;
        if (!finished) {
            cancelled = true;
            finished = true;
        }
        return cancelled;
    }

    @Override
    public final void execute() {
        // Taken before the hand-off to the base class, so the client-start delay is included in
        // the later timings.
        startTimeMillis = System.currentTimeMillis();
        if (sectionRequests.size() > 0) {
            super.execute();
        } else {
            // With nothing queued no request is made, but finishRequests still runs so the loader
            // leaves the pending list.
            Flap.log.error("No sections to update!");
            finishRequests();
        }
    }

    /**
     * Runs in the finally of performRequest and, on a resetUser item, once more before that, so
     * each step must tolerate being repeated. It drops the loader from the pending list unless
     * cancel has set finished, and releases every queued section's in-progress flag.
     */
    private void finishRequests() {
        if (!finished) {
            synchronized (flap.pendingRequests) {
                flap.pendingRequests.remove(this);
            }
        }

        for (SectionBundle sectionBundle : sectionRequests) {
            sectionBundle.section.setInProgress(false);
        }

        if (Flap.log.enabled) {
            long totalMillis = 0L;
            long maxMillis = 0L;
            Section slowestSection = null;
            int count = 0;
            long[] timings = new long[sectionRequests.size()];
            for (SectionBundle sectionBundle : sectionRequests) {
                // Sections with a zero timestamp never saw an end-of-stream marker and are left
                // out of the timing figures.
                if (sectionBundle.timestamp > 0) {
                    timings[count++] = sectionBundle.timestamp;
                    totalMillis += sectionBundle.timestamp;
                    if (sectionBundle.timestamp > maxMillis) {
                        maxMillis = sectionBundle.timestamp;
                        slowestSection = sectionBundle.section;
                    }
                }
            }
            Arrays.sort(timings, 0, count);
            if (count > 0) {
                Log log = Flap.log;
                Object[] objArr = new Object[5];
                objArr[0] = Integer.valueOf(count);
                objArr[1] = Long.valueOf(totalMillis / count);
                // count/2 picks the middle of the sorted timings, or the upper middle for an even
                // count: with 120, 300, 450 and 800 it gives 450.
                objArr[2] = Long.valueOf(timings[count / 2]);
                objArr[3] = Long.valueOf(maxMillis);
                objArr[4] = slowestSection.tocSection.remoteid;
            }
        }
        // Removes repeated sections by remote id and keeps the first one in the user's list order;
        // for example, ids a, b, a drop the second a.
        User user = this.user;
        Set hashSet = new HashSet();
        for (Section section : user.sections) {
            if (!hashSet.add(section.tocSection.remoteid)) {
                user.removeSection(section);
            }
        }
    }

    /**
     * Runs the whole exchange; the outer finally ends in finishRequests whether the response was
     * an error, the load was cancelled, an item aborted the parse or the stream simply ended.
     */
    @Override
    protected final void performRequest() {
        String key = null;
        Bundle extras = null;
        // hashMap maps remote id to bundle for routing response items, hashSet holds the encoded
        // ids of cached items to send up, and hashMap2 maps those items' ids back to the cached
        // FeedItem for abbreviated replies.
        Map hashMap = new ArrayMap<>(sectionRequests.size());
        HashSet hashSet = new HashSet();
        Map hashMap2 = new ArrayMap<>();

        ConfigSetting configSettings = FlipboardManager.sharedInstance.getConfigSetting();
        int itemCount;
        // Example: with loadLimit -1, one bundle with a page key uses FeedFetchLoadMoreItemCount
        // and two bundles use FeedFetchInitialItemCount; a count of 0 from either path, or
        // loadLimit 0, becomes 10.
        if (loadLimit >= 0) {
            itemCount = loadLimit;
        } else if (sectionRequests.size() == 1 && sectionRequests.get(0).key != null) {
            itemCount = configSettings.FeedFetchLoadMoreItemCount;
        } else {
            itemCount = configSettings.FeedFetchInitialItemCount;
        }
        if (itemCount == 0) {
            itemCount = 10;
        }

        for (SectionBundle sectionBundle2 : sectionRequests) {
            // Cached items are loaded first so that their ids can be reported below.
            sectionBundle2.section.loadItems();
            // If a remote id repeats, only the later bundle is kept for routing.
            hashMap.put(sectionBundle2.section.tocSection.remoteid, sectionBundle2);
            // key and extras are overwritten on each pass, so only the last bundle's values reach
            // the request.
            key = sectionBundle2.key;
            extras = sectionBundle2.extras;
            List<FeedItem> items = sectionBundle2.section.items;
            // Only sections fetched without a page key report cached items, which matches the
            // abbreviated replies handled further down.
            if (key == null && items != null) {
                // report at most itemCount of the cached items per section
                int remaining = itemCount;
                for (FeedItem feedItem : items) {
                    // Each entry is the item id followed by its hashCode read as unsigned, then
                    // URL-encoded: id x1 with hashCode -1 yields x14294967295 before encoding.
                    hashSet.add(UrlUtil.encode(feedItem.id + (feedItem.hashCode & 0xffffffffL)));
                    hashMap2.put(feedItem.id, feedItem);
                    remaining--;
                    // With itemCount 10 and 25 cached items, the loop stops right after the tenth
                    // item, because the check follows the decrement.
                    if (remaining <= 0) {
                        break;
                    }
                }
            }
        }
        // The sections parameter lists the remote ids, comma-separated, in queue order.
        String sectionList = Format.join(",", sectionRequests, new Stringifier() {
            @Override
            public final String stringify(Object obj) {
                return ((SectionBundle) obj).section.tocSection.remoteid;
            }
        });
        String url = flap.buildUrl("/v1/users/updateFeed",
                user,
                "sections", sectionList,
                "limit", itemCount,
                "wasAutoRefresh", !force,
                "pageKey", key);
        if (extras != null) {
            for (String extrasKey : extras.keySet()) {
                // Only values for which getString returns a string are appended, with name and
                // value both URL-encoded; the others are logged and skipped.
                String val = extras.getString(extrasKey);
                if (val != null) {
                    url = url + Format.format("&%s=%s", UrlUtil.encode(extrasKey), UrlUtil.encode(val));
                } else {
                    Log.mainLog.warn("Value is null for flap parameter: %s", extrasKey);
                }
            }
        }
        if (coverSections != null) {
            // The cover ids are joined first and then encoded as one value, so their commas are
            // escaped as well.
            url = url + "&coverSections=" +
                    UrlUtil.encode(Format.join(",", coverSections, new Stringifier() {
                        @Override
                        public final String stringify(Object obj) {
                            return ((Section) obj).tocSection.remoteid;
                        }
                    }));
        }
        if (inlineAml) {
            url = url + "&inlineAML=true";
        }
        if (FlipboardManager.sharedInstance.prefs.getBoolean("use_legacy_cover_stories", false)) {
            url = url + "&forceOldCoverStories=true";
        }

        if (FlipboardManager.sharedInstance.prefs.getBoolean("get_all_franchises", false)) {
            url = url + "&allFranchises=true";
        }

        if (BundledHomeFeedOnboarding.isFirstLaunchInHomeFeed()) {
            url = url + "&firstTimeFeedFirst=true";
        }

        Section firstRequestedSection = sectionRequests.get(0).section;
        // A section pageKey is sent as pinnedItemId only for a single-section request, and it is
        // cleared here so later loads do not send it again.
        if (sectionRequests.size() == 1 && firstRequestedSection.pageKey != null) {
            url = url + "&pinnedItemId=" + UrlUtil.encode(firstRequestedSection.pageKey);
            firstRequestedSection.pageKey = null;
        }
        Log log = Flap.log;
        int newUserRevision = 0;
        int i = 0;
        // Start of the network round trip; the per-section load timings below are measured from
        // here, while the client-start-delay ones use startTimeMillis.
        long currentTimeMillis = System.currentTimeMillis();
        try {
            Request.Builder newRequestBuilder = NetworkManager.instance.newRequestBuilder();
            // The body is the cached-item ids as repeated item fields in set order, then deflated:
            // entries a1 and b2 give item=a1&item=b2, and an empty set still sends item=.
            newRequestBuilder.url(url).post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), UrlUtil.deflate(("item=" + Format.joinStrings("&item=", hashSet)).getBytes())));
            newRequestBuilder.header("Content-Encoding", "deflate");
            String userAgent = ViewUtil.getDefaultUserAgent(flap.context);
            // Without a default user agent the custom user-agent header is left out, and the miss
            // is logged as a usage event.
            if (userAgent != null) {
                newRequestBuilder.header("X-Flipboard-User-Agent", FLWebView.buildUserAgent(userAgent));
            } else {
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "defaultUserAgent_null");
            }
            Request build = newRequestBuilder.build();
            Response execute = Flap.execute(build);
            // 418 means maintenance. It and any other non-200 code notify the unfinished sections
            // and end the request: such an answer carries no items.
            switch (execute.code()) {
                case 200:
                    break;
                case 418:
                    if (listener == null) {
                        if (force) {
                            FlipboardManager.sharedInstance.cancelPending();
                        }
                    } else {
                        listener.accept(null);
                    }
                    notifyError(new Flap$ServiceDownForMaintenanceException());
                    return;
                default:
                    notifyError(new IOException("Unexpected response from flap: " + execute.message()));
                    return;
            }
            // A cancel that arrived during the round trip ends the work here, before any parsing;
            // the outer finally still runs finishRequests.
            if (finished) {
                return;
            }

            feedItems = JsonMapper.parseIterator(NetworkManager.instance.openStream(execute), FeedItem.class);

            try {
                Iterator iterator2;
                // finished is checked again before each item, so cancel stops the stream between
                // items.
                while (!finished) {
                    FeedItem nextItem = nextItem();
                    if (nextItem == null) {
                        break;
                    }
                    // Prepared before any type check, so nested group and album items are
                    // processed as well.
                    prepareItem(nextItem);
                    // A governor item aborts parsing by throwing; the finally blocks still close
                    // the stream and run finishRequests.
                    if (nextItem.isType("governor")) {
                        Log log2 = Log.mainLog;
                        throw new Flap$GovernorException(nextItem);
                    } else if (nextItem.isType("userMetadata")) {
                        if (user.hasUid()) {
                            // A request sent before the uid came back gets the metadata of another
                            // anonymous user the server made for it: its state and services are
                            // not this user's.
                            if (user.uid.equals(String.valueOf(nextItem.user.userid))) {
                                if (nextItem.user.stateRevisions != null && nextItem.user.stateRevisions.user != null) {
                                    newUserRevision = Integer.parseInt(nextItem.user.stateRevisions.user);
                                }
                                user.setPushNotificationSettingsServices(nextItem.user.myServices, nextItem.user.myReadLaterServices);
                            }
                        } else if (nextItem.user.userid > 0) {
                            Log log2 = Flap.log;
                            Integer.valueOf(nextItem.user.userid);
                            user.setUid(String.valueOf(nextItem.user.userid));
                            i = 1;
                        }
                        // Experiments are saved whenever metadata arrives, including metadata for
                        // another user id.
                        AbTestManager.saveServerExperiments(nextItem.user.experiments);
                    } else {
                        // Null sub-items are dropped, and a group or album left empty is skipped
                        // entirely and reaches no listener.
                        if ((nextItem.isAlbum() || nextItem.isGroup()) && nextItem.items != null) {
                            iterator2 = nextItem.items.iterator();
                            while (iterator2.hasNext()) {
                                if (iterator2.next() == null) {
                                    UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "FeedItem_subitem_null");
                                    iterator2.remove();
                                }
                            }
                            if (nextItem.items.size() == 0) {
                                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "FeedItem_subitem_all_null");
                                continue;
                            }
                        }
                        // Items with neither a type nor an id carry nothing to route and are
                        // ignored.
                        if (!(nextItem.type == null && nextItem.id == null)) {
                            // Routing goes by the item's sectionID; an unknown id is logged and
                            // the item is dropped.
                            SectionBundle sectionBundle3 = (SectionBundle) hashMap.get(nextItem.sectionID);
                            if (sectionBundle3 == null) {
                                Log.mainLog.warn("Missing section for id: %s: %s", nextItem.sectionID, nextItem);
                            } else {
                                List<FeedItemListener> list = sectionBundle3.items;
                                if (nextItem.type != null && nextItem.type.contains("meta")) {
                                    // resetUser ends the load: sections are released at once, the
                                    // user is cleared on the UI thread, and the return skips every
                                    // remaining item.
                                    if (nextItem.action != null && nextItem.action.equals("resetUser")) {
                                        finishRequests();
                                        Log log2 = Log.mainLog;
                                        final FlipboardManager flipboardManager = flap.flipboardManager;
                                        FlipboardManager.serviceLog.error("User reset by flap");
                                        flipboardManager.runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                flipboardManager.clearUser();
                                            }
                                        });
                                        return;
                                    } else {
                                        // Needs both token and target; the event is logged and the
                                        // section's observers get ACCEPT_INVITE with the invite.
                                        if (nextItem.invite != null && nextItem.invite.inviteToken != null && nextItem.invite.magazineTarget != null) {
                                            UsageEvent.create(UsageEvent$EventAction.receive_contributor_invite, UsageEvent$EventCategory.general)
                                                    .set(UsageEvent$CommonEventData.section_id, sectionBundle3.section.tocSection.remoteid)
                                                    .set(UsageEvent$CommonEventData.magazine_id, nextItem.invite.magazineTarget).submit();
                                            sectionBundle3.section.notifyObservers(Section$Message.ACCEPT_INVITE, nextItem.invite);
                                        }
                                        // End-of-stream marker for one section: the nonzero
                                        // timestamp set below keeps notifyError from reporting
                                        // this section later.
                                        if (nextItem.EOS) {
                                            // A load-more leaves isLoading as it is.
                                            if (!moreRequested) {
                                                sectionBundle3.section.isLoading = false;
                                            }
                                            iterator2 = list.iterator();
                                            while (iterator2.hasNext()) {
                                                ((FeedItemListener) iterator2.next()).onItemSelected(nextItem);
                                            }
                                            // A marker in the same millisecond as execute leaves
                                            // timestamp at 0, so the section still counts as
                                            // unfinished.
                                            sectionBundle3.timestamp = System.currentTimeMillis() - startTimeMillis;
                                            long currentTimeMillis2 = System.currentTimeMillis() - startTimeMillis;
                                            long currentTimeMillis3 = System.currentTimeMillis() - currentTimeMillis;
                                            // Timings are logged for a load-more, for the
                                            // cover-stories section, or for a lone section whose
                                            // bundle is not enabled; other initial loads log none.
                                            // Example: with execute at 1000, the request at 1040
                                            // and the marker at 1300, the load logs 260 and the
                                            // client-start-delay figure 300.
                                            if (!moreRequested) {
                                                if (nextItem.sectionID == null || !nextItem.sectionID.equals("auth/flipboard/coverstories")) {
                                                    if (sectionRequests.size() == 1 && !sectionRequests.get(0).enabled) {
                                                        UsageLogger.logValue(UsageEvent$EventAction.timing, "section_load_on_demand", currentTimeMillis3);
                                                        UsageLogger.logValue(UsageEvent$EventAction.timing, "section_load_on_demand_plus_client_start_delay", currentTimeMillis2);
                                                        UsageLogger.logValue(UsageEvent$EventAction.timing, "section_load_on_demand_server_time", nextItem.time);
                                                    }
                                                } else {
                                                    UsageLogger.logValue(UsageEvent$EventAction.timing, "cover_stories_load", currentTimeMillis3);
                                                    UsageLogger.logValue(UsageEvent$EventAction.timing, "cover_stories_load_plus_client_start_delay", currentTimeMillis2);
                                                    UsageLogger.logValue(UsageEvent$EventAction.timing, "cover_stories_load_server", nextItem.time);
                                                }
                                            } else {
                                                UsageLogger.logValue(UsageEvent$EventAction.timing, "section_load_load_more", currentTimeMillis3);
                                                UsageLogger.logValue(UsageEvent$EventAction.timing, "section_load_load_more_plus_client_start_delay", currentTimeMillis2);
                                                UsageLogger.logValue(UsageEvent$EventAction.timing, "section_load_load_more_server_time", nextItem.time);
                                            }
                                        } else {
                                            final TocSection tocSection = sectionBundle3.section.tocSection;
                                            // Metadata is applied only when the section has a
                                            // TocSection and the item carries section data.
                                            if (!(tocSection == null || nextItem.section == null)) {
                                                // The metadata is applied inside apply of the
                                                // StateChanger given to syncUserState, which reports
                                                // whether any displayed field changed. A null new
                                                // title, feedType or brick still overwrites the old
                                                // value but does not count as a change.
                                                this.user.syncUserState(new StateChanger() {
                                                    @Override
                                                    public final boolean apply() {
                                                        // showLogotypeImage and enumerated always count
                                                        // toward the result, while isBlockingAuthor and
                                                        // magazineContributorsCanInviteOthers are copied
                                                        // without counting.
                                                        boolean changed = tocSection.showLogotypeImage != nextItem.section.showLogotypeImage;
                                                        tocSection.showLogotypeImage = nextItem.section.showLogotypeImage;
                                                        tocSection.isBlockingAuthor = nextItem.section.isBlockingAuthor;
                                                        changed |= tocSection.enumerated != nextItem.section.enumerated;
                                                        tocSection.enumerated = nextItem.section.enumerated;
                                                        if (nextItem.section.title != null) {
                                                            changed |= !nextItem.section.title.equals(tocSection.title);
                                                        }
                                                        tocSection.title = nextItem.section.title;
                                                        // An empty or null display style is not compared,
                                                        // but it still overwrites currentKey.
                                                        if (!StringUtil.isNullOrEmpty(nextItem.section.noContentDisplayStyle)) {
                                                            changed |= !nextItem.section.noContentDisplayStyle.equals(sectionBundle3.section.currentKey);
                                                        }
                                                        sectionBundle3.section.currentKey = nextItem.section.noContentDisplayStyle;
                                                        if (nextItem.section.feedType != null) {
                                                            changed |= !nextItem.section.feedType.equals(tocSection.feedType);
                                                        }
                                                        tocSection.feedType = nextItem.section.feedType;
                                                        if (nextItem.section.brick != null) {
                                                            changed |= !nextItem.section.brick.equals(tocSection.brick);
                                                        }
                                                        tocSection.brick = nextItem.section.brick;
                                                        sectionBundle3.section.getMeta().magazineContributorsCanInviteOthers = nextItem.section.magazineContributorsCanInviteOthers;
                                                        return changed;
                                                    }
                                                });
                                                // Logo changes do not affect the changer's result;
                                                // they set meta.modified, which later differences
                                                // can only add to, and saveChanges runs whether or
                                                // not anything changed.
                                                Section$Meta meta = sectionBundle3.section.getMeta();
                                                meta.modified |= StringUtil.notEqual(meta.mastheadLogoLight, nextItem.section.mastheadLogoLight);
                                                meta.mastheadLogoLight = nextItem.section.mastheadLogoLight;
                                                meta.modified |= StringUtil.notEqual(meta.mastheadLogoDark, nextItem.section.mastheadLogoDark);
                                                meta.mastheadLogoDark = nextItem.section.mastheadLogoDark;
                                                sectionBundle3.section.saveChanges();
                                            }
                                            // Listeners hear of the update after the metadata is
                                            // stored; the flag is true when the request carried a
                                            // page key.
                                            iterator2 = list.iterator();
                                            while (iterator2.hasNext()) {
                                                ((FeedItemListener) iterator2.next()).onItemUpdated(nextItem, key != null);
                                            }
                                        }
                                    }
                                } else {
                                    boolean z;
                                    if (nextItem.type == null) {
                                        z = true;
                                    } else {
                                        z = false;
                                    }
                                    if (z) {
                                        // an item without a type is an abbreviation of an item we sent up
                                        FeedItem feedItem2 = (FeedItem) hashMap2.get(nextItem.id);
                                        // Only the items sent up in this request are in hashMap2,
                                        // so an abbreviation of any other item is logged and
                                        // dropped.
                                        if (feedItem2 == null) {
                                            Log.mainLog.warn("missing item for abbrev item: %s", nextItem);
                                        } else {
                                            // A cached item without a type is flagged: it goes to
                                            // ExceptionHandler.saveException with its JSON when the background executor is
                                            // on, and is logged as a usage event otherwise. It is
                                            // still delivered.
                                            if (feedItem2.type == null) {
                                                if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                                                    ExceptionHandler.saveException(new IllegalStateException("FeedItem.type is null"), new HockeyAppCrashListener() {
                                                        @Override
                                                        public final String getExtraInfo() {
                                                            return JsonMapper.toJson(feedItem2) + "\n\n";
                                                        }
                                                    });
                                                } else {
                                                    UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "FeedItem_type_null");
                                                }
                                            }
                                            // Listeners get the cached item rather than the
                                            // abbreviation, together with z set to true.
                                            iterator2 = list.iterator();
                                            while (iterator2.hasNext()) {
                                                ((FeedItemListener) iterator2.next()).onItemChanged(feedItem2, z);
                                            }
                                        }
                                    } else {
                                        // A full item has its offline URLs computed before
                                        // listeners see it, and it is passed with z set to false.
                                        nextItem.urlsToPrepareForMinimalOffline = ArticlePreloader.getOfflineUrls(nextItem, false);
                                        iterator2 = list.iterator();
                                        while (iterator2.hasNext()) {
                                            ((FeedItemListener) iterator2.next()).onItemChanged(nextItem, z);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                // Closes the response stream on every exit from the loop, including the throws and
                // the resetUser return.
                if (this.feedItems != null) {
                    this.feedItems.close();
                }
            }
            // A revision from metadata takes precedence over a newly adopted uid; only one of the
            // follow-ups runs.
            if (newUserRevision != 0) {
                Log log2 = Flap.log;
                Integer.valueOf(newUserRevision);
                User user = this.user;
                // Runs when there is no local state or when its revision differs from the
                // server's.
                if (user.userState == null || newUserRevision != user.userState.getRevision()) {
                    user.addListener(null);
                }
            } else if (i != 0) {
                Log log2 = Flap.log;
                User user = this.user;
                // After a uid is adopted, state is synced only if the user already has sections.
                if (user.sections != null && !user.sections.isEmpty()) {
                    this.user.syncUserState(null);
                }
            } else {
                Log log2 = Flap.log;
            }
        } catch (IOException e) {
            // Network errors after a cancel are dropped; otherwise every section that has no
            // end-of-stream marker is told.
            if (!finished) {
                notifyError(e);
            }
        } finally {
            finishRequests();
        }
    }

    /**
     * Prepares an item and its sub-items, computing their plain and stripped excerpt text.
     *
     * @param item the item to prepare
     */
    private void prepareItem(FeedItem item) {
        // For a group or album only the sub-items are prepared, recursively, and the parent's own
        // text is left alone.
        if (item.items != null && (item.isGroup() || item.isAlbum())) {
            for (FeedItem prepareItem : item.items) {
                prepareItem(prepareItem);
            }
            return;
        }
        // An empty excerpt is treated as absent before the text getters run.
        if (item.excerptText != null && item.excerptText.length() == 0) {
            Log.mainLog.error("No text, but excerptText is not null");
            item.excerptText = null;
        }
        // The getters run while excerptText still holds its value, and only then is it cleared.
        item.getPlainText();
        item.getStrippedExcerptText();
        if (item.excerptText != null) {
            item.excerptText = null;
        }
    }

    /**
     * Skips null entries, so null comes back only when the stream has no more items.
     */
    private FeedItem nextItem() {
        FeedItem next = null;
        while (next == null && feedItems.hasNext()) {
            next = feedItems.next();
        }
        return next;
    }

    /**
     * Only sections whose timestamp is still 0, that is with no end-of-stream marker, get onError,
     * on each of their listeners.
     */
    private void notifyError(Exception exception) {
        for (SectionBundle sectionBundle : sectionRequests) {
            if (sectionBundle.timestamp == 0) {
                for (FeedItemListener onError : sectionBundle.items) {
                    onError.onError(exception);
                }
            }
        }
    }
}
