/*
 * Finishes an add-pages update. It syncs the scrubber, marks every flippable view for redraw,
 * schedules a container update, clears the addingPages flag and optionally returns to the first
 * page. It then shows and logs a flip hint once, tries an ad insert and a further fetch, and
 * appends a refresh page when nothing is left to group. Last, it handles an empty section or
 * queues a synthetic rate-me item. When the flip view is gone, it only clears addingPages.
 */
package flipboard.gui.section;

import android.content.SharedPreferences;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.flipping.FlipContainer;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.Log;

final class SectionFragment$26 implements rx.functions.Action0 {
    final SectionFragment fragment;
    /**
     * When true, the view goes back to page 0 after the update, and the fragment's index is set to
     * 0.
     */
    final boolean resetPosition;
    /**
     * Chooses an animated flip back over a direct jump when the position is reset.
     */
    final boolean animateReset;
    final FlipboardActivity activity;

    SectionFragment$26(SectionFragment fragment, boolean z, boolean z2, FlipboardActivity flipboardActivity) {
        this.fragment = fragment;
        this.resetPosition = z;
        this.animateReset = z2;
        this.activity = flipboardActivity;
    }

    @Override
    public final void call() {
        this.fragment.setScrubberPosition(this.fragment.currentPageIndex);
        FlipContainer flipView = this.fragment.getFlipView();
        if (flipView != null) {
            this.fragment.setScrubberPageCount(this.fragment.groups.size());
            for (FlippingContainer flippingContainer : flipView.getFlippableViews()) {
                boolean z = false;
                // A view that was not already large asks its parent container for a delayed update
                // once it has been flagged.
                if (!flippingContainer.large) {
                    z = true;
                }
                flippingContainer.lastLargeTime = System.currentTimeMillis();
                flippingContainer.lastInvalidateTime = flippingContainer.lastLargeTime;
                flippingContainer.small = true;
                flippingContainer.large = true;
                if (z) {
                    ((FlipContainer) flippingContainer.getParent()).scheduleDelayedUpdate();
                }
            }
            flipView.scheduleUpdate(0);
            // getAndSet clears the flag and returns its old value; false means no add was marked
            // as in progress, and that case is only logged.
            if (!this.fragment.addingPages.getAndSet(false)) {
                Log.mainLog.warn("Oops: just done updating, but according to the boolean we weren't updating at all.");
            }
            this.fragment.checkPageCountMatch("adding pages");
            if (this.resetPosition) {
                if (this.animateReset) {
                    // The animated path flips back one page, while the other path jumps straight
                    // to index 0.
                    flipView.flipToPrevious();
                } else {
                    flipView.setCurrentViewIndex(0);
                }
                this.fragment.setCurrentPageIndex(0);
            }
            // Only the two toast hint types show a banner and submit a hint usage event tagged
            // with their type. The hint type is reset to none afterward in every case, so a toast
            // shows once.
            if (this.fragment.flipHintType == SectionFragment$FLipHintType.flipToast || this.fragment.flipHintType == SectionFragment$FLipHintType.flipOrTapToast) {
                UsageEvent create = UsageEvent.create(UsageEvent$EventAction.hint, UsageEvent$EventCategory.general);
                switch (this.fragment.flipHintType) {
                    case flipToast:
                        this.activity.getMessageBanner().showWithIcon(0, this.fragment.getString(R.string.section_swipe_up_for_more_content));
                        create.set(UsageEvent$CommonEventData.type, "flipHintToast");
                        break;
                    case flipOrTapToast:
                        this.activity.getMessageBanner().showWithIcon(0, this.fragment.getString(R.string.section_swipe_up_or_tap));
                        create.set(UsageEvent$CommonEventData.type, "flipOrTapHintToast");
                        break;
                    default:
                        break;
                }
                create.submit();
            }
            this.fragment.flipHintType = SectionFragment$FLipHintType.none;
            this.fragment.tryInsertAdPage(this.fragment.adManager);
            this.fragment.maybeFetchMore();
            // A refresh page is added at the end when the feed has ended and all its items are on
            // pages, or when a refresh is needed and nothing is left to fetch or group.
            if ((this.fragment.section.hasCachedItems() && this.fragment.ungroupedItems.isEmpty() || (this.fragment.needsPageRefresh && !this.fragment.section.isLoading && this.fragment.ungroupedItems.isEmpty()))
                    && this.fragment.flipView != null && this.fragment.flipView.getFlippableViews() != null) {
                // The last flippable view's child is created if needed, and the refresh page is
                // added only if that child exists and no refresh is pending.
                FlippingContainer flippingContainer2 = this.fragment.flipView.getFlippableViews().get(this.fragment.flipView.getFlippableViews().size() - 1);
                flippingContainer2.ensureChild();
                if (flippingContainer2.getChild() != null && !this.fragment.pendingRefresh) {
                    this.fragment.setLoadingState(false);
                    Group createRefreshGroup = SectionGroupBuilder.createRefreshGroup(this.fragment.section);
                    // The refresh group is added to groups before its page is appended at index
                    // -1, the same pairing used for appended pages in SectionFragment$31.
                    this.fragment.addGroup(createRefreshGroup);
                    SectionPage refreshPage = SectionFragment.createBackToTopPage(this.fragment, this.fragment.flipView.getContext(), createRefreshGroup);
                    refreshPage.updateHeader();
                    refreshPage.setScrubber(this.fragment.scrubber);
                    this.fragment.flipView.addFlippableView(-1, refreshPage, null);
                }
            }
            // With no groups, a profile feed keeps its loading page while magazines are enabled;
            // in every other case the loading page is hidden.
            if (this.fragment.groups.isEmpty() && this.fragment.loadingPage != null) {
                if ("profile".equals(this.fragment.section.tocSection.feedType)) {
                    FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
                    if (!FlipboardManager.isMagazineDisabled()) {
                        return;
                    }
                }
                this.fragment.loadingPage.hideLoading();
            } else if (SectionFragment.instanceFlag.getAndSet(false)) {
                // The synthetic item goes to the front of ungroupedItems with an id made unique by
                // the current time, and the launch count and time are saved to preferences.
                FeedItem feedItem = new FeedItem();
                feedItem.type = "synthetic-rate-me";
                feedItem.id = "synthethic-rate-me-" + System.currentTimeMillis();
                this.fragment.ungroupedItems.add(0, feedItem);
                SharedPreferences.Editor edit = FlipboardManager.sharedInstance.prefs.edit();
                FlipboardApplication application = FlipboardApplication.instance;
                edit.putInt("rate_launch", FlipboardApplication.getLaunchCount()).putLong("rate_time", System.currentTimeMillis()).apply();
            }
        } else {
            // Without a flip view, the add is simply marked as finished.
            this.fragment.addingPages.set(false);
        }
    }
}
