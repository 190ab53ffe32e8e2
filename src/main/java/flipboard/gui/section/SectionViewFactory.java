/*
 * Builds a SectionPage for one layout group by turning each feed item into a view and setting
 * page-wide flags such as header full bleed, cover layout and true-black background.
 * getPageForGroup must run on the UI thread. For each item in order it maps an unknown type to
 * status and takes the template area at the item's index for the current orientation. It then
 * builds a home-feed cover, a pagebox view or a view from createItemView. createItemView picks an
 * inflated layout from the item's own type checks and calls itself for activity and native-ad
 * items that wrap a referred item. Both methods compute the full-bleed rule the same way, so a
 * change to one must be copied to the other.
 */
package flipboard.gui.section;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.item.DetailItem;
import flipboard.gui.item.EducationModuleView;
import flipboard.gui.item.HomeFeedCoverView;
import flipboard.gui.item.ListItemView;
import flipboard.gui.item.PageboxPaginatedCarousel;
import flipboard.gui.item.PostItemEnumeratedView;
import flipboard.gui.section.cover.SectionCover;
import flipboard.gui.section.header.ProfileCover;
import flipboard.gui.section.item.ActivityItemView;
import flipboard.gui.section.item.AlbumItemView;
import flipboard.gui.section.item.AudioView;
import flipboard.gui.section.item.ImageItemViewPhone;
import flipboard.gui.section.item.ImageItemViewTablet;
import flipboard.gui.section.item.NativeAdItemView;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.ProfileBioItemView;
import flipboard.gui.section.item.ProfileSummaryItemView;
import flipboard.gui.section.item.SectionLinkItemView;
import flipboard.gui.section.item.StatusItemView;
import flipboard.gui.toc.CoverPage;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.usage.UsageLogger;

import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

public final class SectionViewFactory {
    /**
     * The returned page holds one view per item that produced a view, in group order.
     * itemNumberAtomic is handed to the page as its displayed-item counter. The two listeners are
     * set on every item view, and a page flag set by one item can be overwritten by a later item
     * in the same group.
     */
    public static SectionPage getPageForGroup(FlipboardActivity flipboardActivity, Section sec,
                                Group group, AtomicInteger itemNumberAtomic,
                                View.OnClickListener flippingClick, View.OnLongClickListener flippingLongClick, String navFrom) {
        FlipboardManager.checkUiThread("SectionViewAdapter.getPageForGroup");
        SectionPage page = new SectionPage(flipboardActivity, group, sec, navFrom);
        page.setItemDisplayedCounter(itemNumberAtomic);
        // A home-feed-cover group turns every item into a HomeFeedCoverView, ignoring its type and
        // area, and skips the flip-button wiring below.
        boolean isPostsMagazine = group.homeFeedCover;
        boolean trueBlackBackground = false;

        // Only the first matching page type is applied. Only image pages start with a true-black
        // request, and only on tablets.
        if (group.isPageType("image")) {
            page.setIsImagePage(true);
            trueBlackBackground = FlipboardApplication.instance.tablet;
        } else if (group.isPageType("video")) {
            page.setIsVideoPage(true);
        } else if (group.isPageType("section")) {
            page.setIsSectionTilePage(true);
        } else if (group.isPageType("audio")) {
            page.setIsAudioPage(true);
        }
        // The returned value is what createItemView later gets as darkBackground, so it decides
        // each item view's selector drawable.
        trueBlackBackground = page.setTrueBlackBackground(trueBlackBackground);
        boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        for (int i = 0; i < group.items.size(); i++) {
            FeedItem item = group.items.get(i);
            String type = item.type;
            // An item with a missing type, or one not found in itemTypes after lowercasing, is
            // reported, either as a saved exception or, with the handler off, as a usage event. It
            // is then treated as status, and an item with referring items is swapped for the first
            // of them. The local type only steers the page-flag branches below, because
            // createItemView chooses the layout from the item's own checks.
            if (type == null || !SectionFragment.itemTypes.contains(type.toLowerCase())) {
                if (FlipboardManager.sharedInstance.startExceptionHandler) {
                    ExceptionHandler.saveException(new IllegalStateException("Unknown item in group"), new ItemTypeReport(item));
                } else {
                    UsageLogger.log(UsageEvent$EventAction.unwanted, "unknown_item_in_group");
                }
                if (item.referredByItems == null || item.referredByItems.size() <= 0) {
                    type = "status";
                } else {
                    item = item.referredByItems.get(0);
                    type = "status";
                }
            }
            // The template is expected to have an area at index i for every item, in the current
            // orientation.
            SectionPageTemplate$Area currentArea = (SectionPageTemplate$Area) group.template.getAreas(isPortrait).get(i);
            // The item can full bleed only if its area allows it in this orientation, the group
            // has no header, the section isn't a magazine in the phone layout and isn't a topic.
            boolean fullBleed = ((isPortrait && currentArea.fullBleedPortrait) || (!isPortrait && currentArea.fullBleedLandscape))
                    && (group.headerItem == null)
                    && !(sec.isMagazine() && FlipboardApplication.instance.isPhoneLayout())
                    && !sec.isTopic();
            // A post with neither excerpt nor title but with an image is handled as an image item
            // here and in createItemView alike.
            boolean hasExcerpt = item.getStrippedExcerptText() != null && item.getStrippedExcerptText().length() > 0;
            boolean hasTitle = item.getTitle() != null && item.getTitle().length() > 0;
            ViewGroup viewGroup = null;
            if (!isPostsMagazine) {
                // The pagebox layout comes from the sidebar group's hint type. A hint not listed
                // here leaves viewGroup null, so no view is added and a NullItemReport is saved
                // further down.
                if (type.equals("pagebox")) {
                    SidebarGroup$RenderHints hints = group.sidebarGroup.getPageboxHints();
                    boolean phone = FlipboardApplication.instance.isPhoneLayout();
                    switch (hints.type) {
                        case "pageboxGrid":
                            viewGroup = (ViewGroup) View.inflate(flipboardActivity, R.layout.item_pagebox_grid, null);
                            break;
                        case "pageboxList":
                            if (phone) {
                                viewGroup = (ViewGroup) View.inflate(flipboardActivity, R.layout.suggested_follow_pagebox_flipping, null);
                            } else {
                                viewGroup = (ViewGroup) View.inflate(flipboardActivity, R.layout.item_pagebox_list, null);
                            }
                            // On phones a pagebox list uses the flipping suggested-follow layout
                            // and a full-bleed header; on tablets the header is not full bleed.
                            page.headerFullBleed = phone;
                            break;
                        case "pageboxCarousel":
                            PageboxPaginatedCarousel carousel = (PageboxPaginatedCarousel) View.inflate(flipboardActivity, R.layout.item_pagebox_paginated_carousel, null);
                            viewGroup = carousel;
                            page.headerFullBleed = true;
                            carousel.bindSection(sec, null);
                            break;
                        case "pageboxAddService":
                        case "pageboxCompleteProfile":
                        case "pageboxFindFriends":
                        case "pageboxCreateAccount":
                            viewGroup = new EducationModuleView(flipboardActivity);
                            break;
                        case "pageboxSuggestedFollows":
                        case "recommendedTopics":
                        case "recommendedMagmakers":
                            viewGroup = (ViewGroup) View.inflate(flipboardActivity, R.layout.suggested_follow_pagebox_flipping, null);
                            break;
                    }
                } else {
                    // group.position + i gives the item's number across the whole feed, used for
                    // enumerated posts.
                    viewGroup = createItemView(LayoutInflater.from(flipboardActivity), page, sec, item, currentArea, trueBlackBackground, group.headerItem != null, group.position + i, group.template.getNumberOfItems(), flippingClick, flippingLongClick);
                    if (viewGroup instanceof DetailItem) {
                        // A single-item group keeps its detail view unblended.
                        if (group.items.size() > 1) {
                            // blend items in when there are multiple items per group
                            ((DetailItem) viewGroup).setBlend(true);
                        }
                    }

                    boolean phone = FlipboardApplication.instance.isPhoneLayout();

                    // The test matches createItemView's image branch, so the header flag follows
                    // the view actually built. Only phones change the header here, and only when
                    // the image matches the area's aspect and the area may bleed.
                    if (type.equals("image") || (type.equals("post") && !hasExcerpt && !hasTitle && item.getImage() != null) || type.equals("video")) {
                        if (!FlipboardApplication.instance.tablet) {
                            // Set header full bleed if the image aspect ratio is met
                            if (ImageItemViewPhone.matchesScreenAspect(item, currentArea.getWidth(isPortrait), currentArea.getHeight(isPortrait)) && fullBleed) {
                                page.headerFullBleed = true;
                            }
                        }
                    } else if ((type.equals("post")) || type.equals("promotedAction")) {
                        // Posts in enumerated sections never set the header full bleed.
                        if (!sec.tocSection.enumerated) {
                            // Set header full bleed if this isn't a gallery post and its image can fill the area
                            boolean galleryPost = item.getImageCount() >= 12 && group.template.areas.size() == 1;
                            if (!galleryPost && fullBleed && item.canShowFullBleedImage(currentArea.getWidth(isPortrait), currentArea.getHeight(isPortrait))) {
                                page.headerFullBleed = true;
                            }
                        }
                    } else if (item.isAlbum()) {
                        // Only a non-empty album that is the sole item of its group makes the
                        // page's first item flush.
                        if (item.items != null && !item.items.isEmpty()) {
                            if (i == 0 && group.items.size() == 1) {
                                page.firstItemFlush = true;
                            }
                        }
                    } else if (type.equals("audio")) {
                        if (!FlipboardApplication.instance.tablet && fullBleed) {
                            page.headerFullBleed = true;
                        }
                    } else if (type.equals("section")) {
                        // A plain assignment: it sets the flag only on a phone layout with
                        // fullBleed, and it also clears a value that an earlier item in the group
                        // set.
                        page.headerFullBleed = phone && fullBleed;
                    } else if (type.equals("sectionCover")) {
                        // With the tab root screen style the cover counts as loaded right away.
                        if (FlipboardManager.sharedInstance.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TAB) {
                            page.coverLoaded = true;
                        }
                        // createItemView has already run with the earlier background value, so
                        // this change reaches the page but not the item's selector drawable.
                        page.setTrueBlackBackground(true);
                        page.headerFullBleed = fullBleed;
                        page.applyCoverLayout();
                    } else if (type.equals("synthetic-client-app-cover")) {
                        page.headerFullBleed = true;
                        page.setTrueBlackBackground(true);
                        page.applyCoverLayout();
                    } else if (item.isProfileCover()) {
                        // On phones a profile cover is loaded, full bleed and on a non-black
                        // background with the cover layout. Tablets get a full-bleed header and
                        // the cover layout only in portrait and clear the flag in landscape.
                        if (phone) {
                            page.coverLoaded = true;
                            page.headerFullBleed = true;
                            page.setTrueBlackBackground(false);
                            page.applyCoverLayout();
                        } else {
                            page.headerFullBleed = false;
                            if (isPortrait) {
                                page.headerFullBleed = true;
                                page.applyCoverLayout();
                            }
                        }
                    }
                }
            } else {
                // Each item of a home-feed-cover group gets its own cover view bound to the
                // section. That view marks the cover as loaded, uses a non-black background and
                // sets a full-bleed header.
                HomeFeedCoverView homeFeedCoverView = (HomeFeedCoverView) View.inflate(flipboardActivity, R.layout.item_home_feed_cover, null);
                viewGroup = homeFeedCoverView;
                homeFeedCoverView.bindSection(sec, null);
                page.coverLoaded = true;
                page.setTrueBlackBackground(false);
                page.headerFullBleed = true;
            }
            if (viewGroup != null) {
                // Inflating with the view as root attaches the flagged-item layout inside it and
                // returns that same view, so the item view stays in place with the overlay added.
                if (sec.isBlockedItem(item)) {
                    viewGroup = (ViewGroup) View.inflate(viewGroup.getContext(), R.layout.flagged_item, viewGroup);
                }
                viewGroup.setOnClickListener(flippingClick);
                viewGroup.setOnLongClickListener(flippingLongClick);
                if (!isPostsMagazine) {
                    // Each of the three possible flip-button ids is searched for. A button that is
                    // found is hidden (INVISIBLE keeps its space) when magazines are disabled;
                    // otherwise it opens the share sheet for the FeedItem stored as this view's
                    // tag.
                    for (int flipButtonId : new int[]{R.id.flip_button, R.id.flip_it_button, R.id.item_action_bar_flip_button}) {
                        View flipButton = viewGroup.findViewById(flipButtonId);
                        if (flipButton != null) {
                            if (FlipboardManager.isMagazineDisabled()) {
                                flipButton.setVisibility(View.INVISIBLE);
                            } else {
                                flipButton.setOnClickListener(new SocialActionClickListener(viewGroup, flipboardActivity, sec));
                            }
                        }
                    }
                }
                page.addItemView(viewGroup);
            } else if (FlipboardManager.sharedInstance.startExceptionHandler) {
                ExceptionHandler.saveException(new IllegalStateException("SectionFragment.getPageForGroup: itemView == null"), new NullItemReport(item));
            }
        }
        return page;
    }

    /**
     * Returns an inflated, unattached item view, or null when no branch matches, an album has no
     * children, or the item wrapped by an activity or native-ad item yields no view. Branches are
     * tested in order, so the first match wins: an item for which isStatus holds never reaches the
     * image checks. groupHasHeader turns full bleed off, itemNumber is used only by enumerated
     * posts, and mainStoryChildCount feeds the gallery and can-full-bleed checks.
     */
    private static ViewGroup createItemView(LayoutInflater inflater, ViewGroup layout, Section sec, FeedItem item, SectionPageTemplate$Area area, boolean darkBackground, boolean groupHasHeader, int itemNumber, int mainStoryChildCount, View.OnClickListener flippingClick, View.OnLongClickListener flippingLongClick) {
        ViewGroup itemView = null;
        boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        boolean fullBleed = ((isPortrait && area.fullBleedPortrait) || (!isPortrait && area.fullBleedLandscape))
                && !groupHasHeader
                && !(sec.isMagazine() && FlipboardApplication.instance.isPhoneLayout())
                && !sec.isTopic();
        boolean hasExcerpt = item.getStrippedExcerptText() != null && item.getStrippedExcerptText().length() > 0;
        boolean hasTitle = item.getTitle() != null && item.getTitle().length() > 0;
        // Compares the area's pixel size against a 1.25 ratio. Example: on a 1080x1920 portrait
        // screen, an area of width 1 and height 0.4 gives 1080 / 768 ≈ 1.41, which is wide. Height
        // 0.5 gives 1080 / 960 = 1.125, which is not.
        boolean isWide = ViewUtil.getScreenWidth() * area.getWidth(isPortrait) / (ViewUtil.getScreenHeight() * area.getHeight(isPortrait)) > 1.25;

        if (item.isStatus()) {
            itemView = (StatusItemView) inflater.inflate(R.layout.item_status, layout, false);
        } else if (item.isImage() || (item.isPost() && !hasExcerpt && !hasTitle && item.getImage() != null) || item.isVideo()) {
            // The image layouts must contain an attribution view, which carries the item as its
            // tag.
            if (FlipboardApplication.instance.tablet) {
                itemView = (ImageItemViewTablet) inflater.inflate(R.layout.item_image_tablet, layout, false);
                itemView.findViewById(R.id.attribution).setTag(item);
            } else {
                itemView = (ImageItemViewPhone) inflater.inflate(R.layout.item_image_phone, layout, false);
                View attribution = itemView.findViewById(R.id.attribution);
                attribution.setTag(item);
                final ImageItemViewPhone imageItemView = (ImageItemViewPhone) itemView;
                imageItemView.setInverted(darkBackground);
                // A phone image view bleeds only when the image matches the area's aspect and the
                // full-bleed rule above allows it.
                boolean bleedItem = ImageItemViewPhone.matchesScreenAspect(item, area.getWidth(isPortrait),
                        area.getHeight(isPortrait)) && fullBleed;
                imageItemView.setIsFullBleed(bleedItem);
            }
        } else if ((item.isPost() || item.isType("promotedAction"))) {
            // Enumerated sections show numbered posts using the feed-wide itemNumber.
            if (sec.tocSection.enumerated) {
                PostItemEnumeratedView postEnumerated = (PostItemEnumeratedView) inflater.inflate(R.layout.item_post_enumerated, layout, false);
                itemView = postEnumerated;
                postEnumerated.setNumber(itemNumber);
                itemView.setTag(item);
            } else {
                PostItemView postView = (PostItemView) inflater.inflate(R.layout.item_post, layout, false);
                itemView = postView;
                // a gallery post has at least 12 images and its template holds a single item
                boolean galleryPost = item.getImageCount() >= 12 && mainStoryChildCount == 1;
                // The post may bleed only from an area at the top of the page that spans the full
                // width, in a template of 1 item or of at least 3. A 2-item template never allows
                // it, and neither does 0, which the wrapped-item calls pass.
                postView.setCanFullBleed(area.getY(isPortrait) == 0f
                        && area.getWidth(isPortrait) == 1f
                        && ((mainStoryChildCount == 1) || (mainStoryChildCount >= 3)));
                // Actual bleed also needs a non-gallery post, the section and header rule above,
                // and an image the item reports as able to fill the area.
                boolean bleed = !galleryPost && fullBleed && item.canShowFullBleedImage(
                        area.getWidth(isPortrait), area.getHeight(isPortrait));
                if (bleed) {
                    postView.setIsFullBleed(true);
                }
                postView.setIsGalleryPost(galleryPost);
                itemView.setTag(item);
            }
        } else if (item.isAlbum()) {
            if (item.items != null && !item.items.isEmpty()) {
                AlbumItemView albumView = (AlbumItemView) inflater.inflate(R.layout.item_album, layout, false);
                itemView = albumView;
                itemView.findViewById(R.id.attribution).setTag(item);
            }
        } else if (item.isAudio()) {
            AudioView view;
            if (isWide) {
                view = (AudioView) inflater.inflate(R.layout.audio_item_land, layout, false);
                itemView = view;
            } else {
                view = (AudioView) inflater.inflate(R.layout.audio_item_core, layout, false);
                itemView = view;
            }
            // Only phone layouts with full bleed push the content down by the action-bar height.
            // setPadding also sets the left, right and bottom padding to zero.
            view.clickEnabled = true;
            int paddingTop = 0;
            if (fullBleed && FlipboardApplication.instance.isPhoneLayout()) {
                paddingTop = itemView.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            }
            itemView.setPadding(0, paddingTop, 0, 0);
            itemView.setTag(item);
        } else if (item.isType("list")) {
            itemView = (ListItemView) inflater.inflate(R.layout.item_list_tablet, layout, false);
        } else if (item.isSection()) {
            SectionLinkItemView sectionLinkItemView;
            if (isWide) {
                sectionLinkItemView = (SectionLinkItemView) inflater.inflate(R.layout.section_link_item_land, layout, false);
                itemView = sectionLinkItemView;
            } else {
                sectionLinkItemView = (SectionLinkItemView) inflater.inflate(R.layout.section_link_item_core, layout, false);
                itemView = sectionLinkItemView;
            }
            sectionLinkItemView.setIsFullBleed(fullBleed);
            itemView.setTag(item);
        } else if (item.isSectionCover()) {
            itemView = (SectionCover) inflater.inflate(R.layout.section_cover, layout, false);
            itemView.setTag(item);
        } else if (item.isAppCover()) {
            itemView = (CoverPage) inflater.inflate(R.layout.phone_cover_page, layout, false);
            CoverPage coverPageView = (CoverPage) itemView;
            coverPageView.bindViews();
        } else if (item.isProfileCover()) {
            if (FlipboardApplication.instance.isPhoneLayout()) {
                itemView = (ProfileCover) inflater.inflate(R.layout.profile_cover, layout, false);
            } else {
                itemView = (ProfileBioItemView) inflater.inflate(R.layout.profile_bio_layout, layout, false);
            }
        } else if (item.isProfileSummaryItem()) {
            itemView = (ProfileSummaryItemView) inflater.inflate(R.layout.profile_summary_layout, layout, false);
        } else if (item.isType("synthetic-action-refresh")) {
            itemView = (ViewGroup) inflater.inflate(R.layout.back_to_top_page, layout, false);
        } else if (item.isActivityItem()) {
            ActivityItemView activityView = (ActivityItemView) inflater.inflate(R.layout.item_activity, layout, false);
            itemView = activityView;
            // The referred item is built recursively with a light background, a header (so no full
            // bleed), number 0 and child count 0. Tags point at the referred item, so clicks and
            // the flip button act on it. If it yields no view, the whole activity item is null.
            ViewGroup content = createItemView(inflater, activityView, sec, item.refersTo, area, false, true, 0, 0, flippingClick, flippingLongClick);
            if (content != null) {
                activityView.setChildView(content);
                itemView.setTag(item.refersTo);
                content.setTag(item.refersTo);
            } else {
                itemView = null;
            }
        } else if (item.isNativeAd()) {
            NativeAdItemView nativeAdView = (NativeAdItemView) inflater.inflate(R.layout.item_native_ad, layout, false);
            itemView = nativeAdView;
            // The wrapped ad content is built the same way as an activity item's content, and it
            // always gets the long-click listener.
            ViewGroup content = createItemView(inflater, nativeAdView, sec, item.refersTo, area, false, true, 0, 0, flippingClick, flippingLongClick);
            if (content != null) {
                content.setOnLongClickListener(flippingLongClick);
                // When the referred item carries a facebookNativeAd, it gets no click listener or
                // tags here.
                if (item.refersTo.facebookNativeAd == null) {
                    // click listener and tags only for non-facebook units
                    content.setOnClickListener(flippingClick);
                    content.setTag(item.refersTo);
                    itemView.setTag(item.refersTo);
                }
                nativeAdView.setChildView(content);
            } else {
                itemView = null;
            }
        } else if (item.isRateMe()) {
            itemView = (ViewGroup) inflater.inflate(R.layout.item_rate_me, layout, false);
        } else if (item.isPromotedVideo()) {
            itemView = (ViewGroup) inflater.inflate(R.layout.item_video_ad, layout, false);
        }

        // The selector is chosen only for the outer view. Wrapped content built by the recursive
        // calls always uses the grey selector, because those calls pass darkBackground false.
        if (itemView != null) {
            // Use the white selector on a dark background
            if (darkBackground) {
                itemView.setBackgroundResource(R.drawable.rich_item_white_selector);
            } else {
                itemView.setBackgroundResource(R.drawable.rich_item_grey_selector);
            }
        }
        return itemView;
    }
}
