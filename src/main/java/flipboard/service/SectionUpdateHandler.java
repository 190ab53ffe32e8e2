/*
 * Collects one feed update for a section as the stream's FeedItemListener. onItemUpdated copies
 * the section header's fields onto the section and starts a pending item list, and onItemChanged
 * appends each arriving item to that list. An item without an action passed to onItemSelected
 * commits the list to the section and saves it. Action items trigger relogin or refresh handling
 * instead. The end of the update is announced with a summary from createSummary, or deferred while
 * the section waits for its sidebar.
 */
package flipboard.service;

import android.os.Bundle;

import flipboard.io.SectionStorage;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.toolbox.StringUtil;

import java.util.ArrayList;
import java.util.List;

final class SectionUpdateHandler implements FeedItemListener {
    final Section section;
    /**
     * Set once any non-sidebar item arrives; it feeds the "changes" entry of the summary.
     */
    private boolean changed;
    /**
     * True during a non-refresh update until an item has been accepted for the table of contents.
     */
    private boolean pendingInitial;
    private List<FeedItem> pendingItems;
    /**
     * Counts of non-sidebar items reported at the top and at the bottom of the feed.
     */
    private int addedAtTop;
    private int addedAtBottom;
    private boolean refresh;
    private boolean relogin;

    SectionUpdateHandler(Section section) {
        this.section = section;
    }

    @Override
    public void onItemUpdated(FeedItem source, boolean refresh) {
        this.refresh = refresh;
        // If the section already has an unread remote id and the header lacks one, both remote ids
        // are kept. Otherwise a changed remote id first invalidates the section's stored data, and
        // then both ids are copied.
        if (section.tocSection.unreadRemoteid != null && source.section.unreadRemoteid == null) {
            // Keep the current remote ids
        } else {
            if (!section.tocSection.remoteid.equals(source.section.remoteid)) {
                SectionStorage.invalidate(section);
            }
            section.tocSection.remoteid = source.section.remoteid;
            section.tocSection.unreadRemoteid = source.section.unreadRemoteid;
        }
        section.tocSection._private = source.section._private;
        section.tocSection.service = source.section.service;

        if (source.section.title != null) {
            section.tocSection.title = source.section.title;
        }
        if (source.section.image != null) {
            section.tocSection.setImage(source.section.getImage());
        }
        if (source.service != null) {
            section.setService(source.service);
        }
        if (source.section.userid != null) {
            section.tocSection.userid = source.section.userid;
        }
        if (source.section.magazineTarget != null) {
            section.tocSection.magazineTarget = source.section.magazineTarget;
        }
        if (source.section.magazineVisibility != null) {
            section.meta.magazineVisibility = source.section.magazineVisibility;
        }

        if (source.section.userid != null) {
            section.tocSection.userid = source.section.userid;
        }
        if (source.section.authorDisplayName != null) {
            section.tocSection.authorDisplayName = source.section.authorDisplayName;
        }
        if (source.section.title != null) {
            section.tocSection.sectionTitle = source.section.title;
        }
        if (source.section.description != null) {
            section.tocSection.description = source.section.description;
        }

        // Keep this until sidebar is loaded
        section.meta.shouldWaitForSidebar = source.section.shouldWaitForSidebar;

        List<FeedItem> items = section.items;
        // A refresh starts from a copy of the current items, so new ones are added to them. A
        // fresh load starts with an empty list sized for 30.
        pendingItems = (refresh && items != null) ? new ArrayList<FeedItem>(items) : new ArrayList<FeedItem>(30);
        if (!refresh) {
            section.isSingleItem = false;
        }
        pendingInitial = !refresh;

        // The meta is marked modified only when partnerId, the checkout URL or the campaign target
        // differs, so an unchanged header leaves it unmarked.
        if (!StringUtil.isEqual((Object) section.meta.partnerId, (Object) source.section.partnerId)
                || !StringUtil.isEqual((Object) section.meta.ecommerceCheckoutURL, (Object) source.section.ecommerceCheckoutURL)
                || !StringUtil.isEqual((Object) section.meta.campaignTarget, (Object) source.section.campaignTarget)) {
            Section$Meta meta = section.meta;
            meta.partnerId = source.section.partnerId;
            meta.ecommerceCheckoutURL = source.section.ecommerceCheckoutURL;
            meta.campaignTarget = source.section.campaignTarget;
            section.markMetaModified();
        }

        section.getTitle();
    }

    @Override
    public void onItemChanged(FeedItem item, boolean atTop) {
        // Sidebar items go to the section's sidebar and are neither counted nor added to the
        // pending list.
        if (item.isSidebar()) {
            section.updateSidebar(item, this);
        } else {
            if (atTop) {
                addedAtTop += 1;
            } else {
                addedAtBottom += 1;
            }

            pendingItems.add(item);
            changed = true;
            section.markUpdated(true);
            // During a fresh load, each item is offered for the table of contents until one is
            // accepted, but only while no item has arrived at the top.
            if (pendingInitial && addedAtTop == 0) {
                pendingInitial = !section.pickTocItemIn(item, null);
            }
        }
    }

    @Override
    public void onItemSelected(FeedItem item) {
        // Handle the "relogin" and "refresh" actions
        String autoLoadSection;
        if (item.action != null) {
            autoLoadSection = item.action;
            // A relogin action drops the collected items, resets the section, sends RELOGIN with
            // the item's service to observers, and then calls section.error().
            if (autoLoadSection.equals("relogin")) {
                relogin = true;
                if (pendingItems != null) {
                    pendingItems.clear();
                }
                section.reset();
                section.notifyObservers(Section$Message.RELOGIN, item.service);
                section.error();
            } else if (autoLoadSection.equals("refresh")) {
                section.isLoading = true;
            }
        } else {
            Section$Meta meta = section.meta;
            if (item.noItemsText != null) {
                meta.noItemsText = item.noItemsText;
                section.markMetaModified();
            }
            section.getTitle();
            // The current items are passed to addPendingItems before setItems replaces them with
            // the collected list.
            section.addPendingItems(section.items);
            section.setItems(pendingItems);
            section.updateCoverAndAuthors();

            if (item.strategy != null) {
                section.nextPageKey = item.strategy;
            }

            if (item.neverLoadMore) {
                section.isSingleItem = true;
            }

            section.saveChanges();
            // After a fresh load of a cover-stories section that has items, the next page is
            // fetched on the main thread 100 ms later.
            if (!refresh && section.isCoverStories() && section.hasItems()) {
                FlipboardManager.sharedInstance.postOnMainDelayed(100, new Runnable() {
                    @Override
                    public void run() {
                        section.fetchItemsFromPage(false, (String) null, (Bundle) null);
                    }
                });
            }
        }
        // If the section is waiting for its sidebar and the sidebar has not loaded, END_UPDATE is
        // deferred by setting sidebarUpdatePending.
        if (section.sidebarLoaded || !section.meta.shouldWaitForSidebar) {
            section.notifyObservers(Section$Message.END_UPDATE, createSummary());
        } else {
            section.sidebarUpdatePending = true;
        }
    }

    public FLObject createSummary() {
        FLObject summary = new FLObject();
        // "changes" is true when any non-sidebar item arrived, since addedAtBottom only grows
        // alongside changed.
        summary.put("changes", changed || addedAtBottom > 0);
        summary.put("refresh", !refresh);
        summary.put("EOF", section.hasCachedItems());
        summary.put("relogin", relogin);
        summary.put("strategy", section.nextPageKey);
        return summary;
    }

    @Override
    public void onError(Exception e) {
        // Observers get the exception and then END_UPDATE, so a failed update still ends with a
        // summary.
        Section.LOG.warn("exception in section %s: %E", section.tocSection.remoteid, e);
        section.notifyObservers(Section$Message.EXCEPTION, e);
        section.notifyObservers(Section$Message.END_UPDATE, createSummary());
    }
}
