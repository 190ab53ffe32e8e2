/*
 * Holds one feed entry and answers what views and services ask of it: its kind through type
 * checks, which image and text to show, which section links it carries, and its social state.
 * Public fields carry the JSON keys, while the transient ones (placed ads, parent group, cached
 * stripped text and drawer flags) are set at run time. Likes, shares and comments are applied
 * first to the inherited commentary and announced through notifyCommentaryChanged. likeUnlike then
 * confirms a like on the server in the background and puts the old state back on failure. As a
 * drawer row it is always item type 11 with no children.
 */
package flipboard.model;

import android.text.Html;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.activities.FlipboardActivity;
import flipboard.io.NetworkManager;
import flipboard.json.JsonMapper;
import flipboard.service.Account;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginHandler;
import flipboard.service.User;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a feed: an article, status, image, video, album or audio item, or one of the
 * entries that carry something else, such as groups, sidebars, ads, metadata and the pages the app
 * makes itself. type tells them apart; dateCreated is in seconds since the epoch.
 */
public class FeedItem extends HasCommentaryItem implements ContentDrawerListItem {
    public String id;
    public String type;
    public String subtype;
    public String service;
    public String contentService;
    public String sectionID;
    public String partnerID;
    public String remoteid;
    public String groupId;
    public String franchiseId;
    public String feedType;
    public String notificationType;
    public String sidebarType;
    public String action;
    public String strategy;
    /**
     * The page of the feed this item came on; more items load from here.
     */
    public String pageKey;
    public boolean EOS;
    public boolean neverLoadMore;
    public String noItemsText;
    public long time;
    public String alertMessage;
    public String alertLink;
    public int hashCode;

    public String title;
    public String subtitle;
    public String text;
    public String description;
    public String excerptText;
    public String strippedExcerptText;
    public String language;
    public String feedTitle;
    public String feedUrl;
    public String imageAttribution;
    public String itemPrice;
    public String visibilityDisplayName;
    public String callToActionText;
    public String backgroundColor;
    public String textColor;

    public String sourceURL;
    public List<String> urls;
    public String sourceDomain;
    public String hostDisplayName;
    public String sourceMagazineURL;
    public String magazineTarget;
    public List<String> urlsToPrepareForMinimalOffline;
    public String endOfArticleHTML;
    public String rssText;
    public String rssBaseURL;
    public String rssCustomClasses;
    public FeedItem$Article article;

    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
    public String postedBy;
    public String artist;
    public long dateCreated;

    public Image image;
    public Image coverImage;
    public Image posterImage;
    public Image albumArtImage;
    public Image profileBackgroundImage;
    public String imageURL;
    public int original_width;
    public int original_height;
    public String original_hints;

    public String audioURL;
    public String videoSiteURL;
    public String videoService;
    public String videoEmbedHTML;
    public String h264URL;
    public Ad$VideoInfo videoInfo;
    /**
     * In seconds.
     */
    public float duration;
    public boolean canAutoplay;

    public List<FeedItem> items;
    public List<FeedItem> inlineItems;
    public List<FeedItem> crossPosts;
    public List<FeedItem> referredByItems;
    public FeedItem refersTo;
    public FeedItem original;
    public FeedItem mainItem;
    public List<SidebarGroup> groups;
    public List<FeedSectionLink> sectionLinks;
    public FeedSectionLink profileSectionLink;
    public FeedSection section;
    public FeedItem$Reason reason;
    public Invite invite;
    public UserInfo user;
    public FLObject additionalUsage;

    public String socialId;
    public String flipboardSocialId;
    public boolean canRead;
    public boolean isRead;
    public boolean isLiked;
    /**
     * These four start out true, unlike the other flags, so a new FeedItem allows liking, sharing,
     * link sharing and replying until set otherwise.
     */
    public boolean canLike = true;
    public boolean canShare = true;
    public boolean canShareLink = true;
    public boolean canReply = true;
    public boolean meteringEnabled;
    public boolean preselected;
    public boolean sponsored;
    public String sponsoredCampaign;
    public boolean hideOnCover;
    public boolean hideAvatar;
    public boolean hideCaretIcon;
    public boolean hideContributors;
    /**
     * Above zero when the item is not safe for work.
     */
    public int nsfw;

    public List<String> clickTrackingUrls;
    public String clickValue;
    public List<String> impressionTrackingUrls;
    public String impressionValue;

    /**
     * The ad this item shows, set when the ad is placed.
     */
    public transient Ad flintAd;
    public transient com.facebook.ads.NativeAd facebookNativeAd;
    public transient com.google.android.gms.ads.formats.NativeAd googleNativeAd;
    /**
     * The group this item is shown in as part of a franchise.
     */
    public transient FeedItem parentGroup;
    /**
     * Caches for the stripped getters below. Null means not yet worked out.
     */
    private transient String strippedTitle;
    private transient String strippedText;
    /**
     * Back hideImageURL and isInvisible; they change only through their setters.
     */
    private transient boolean hideImageUrl;
    private transient boolean invisible;

    public FeedItem() {
    }

    public FeedItem(String type) {
        this.type = type;
    }

    /**
     * An item standing for the linked section, for sharing it or acting on its author.
     */
    public FeedItem(FeedSectionLink link) {
        // The "section" type makes isSection true. authorDisplayName takes the link's title, so
        // getAuthorDisplayName shows the section's name rather than a username.
        this.type = "section";
        this.remoteid = link.remoteid;
        this.title = link.title;
        this.description = link.description;
        this.sourceURL = link.sourceURL;
        this.service = link.service;
        this.userid = link.userID;
        this.authorUsername = link.username;
        this.authorDisplayName = link.title;
        this.image = link.image;
        // The one-element list lets getSectionLink find the link by its own type; for example, an
        // author link answers getAuthorSectionLink.
        this.sectionLinks = new ArrayList<>(1);
        this.sectionLinks.add(link);
    }

    public boolean isType(String type) {
        // The argument is the receiver of equals, so a null argument throws, while a null
        // this.type just gives false.
        return type.equals(this.type);
    }

    public boolean isPost() {
        return isType("post");
    }

    public boolean isStatus() {
        return isType("status");
    }

    public boolean isImage() {
        return isType("image");
    }

    public boolean isVideo() {
        return isType("video");
    }

    public boolean isAlbum() {
        return isType("album");
    }

    public boolean isAudio() {
        return isType("audio");
    }

    public boolean isGroup() {
        return isType("group");
    }

    public boolean isSection() {
        return isType("section");
    }

    public boolean isSectionCover() {
        return isType("sectionCover");
    }

    public boolean isSidebar() {
        return isType("sidebar");
    }

    public boolean isPagebox() {
        return isType("pagebox");
    }

    /**
     * Someone's action on another item, which refersTo holds.
     */
    public boolean isActivityItem() {
        return isType("activity");
    }

    /**
     * Null-safe: an item without a subtype is not a like.
     */
    public boolean isLikeSubtype() {
        return "like".equals(subtype);
    }

    public boolean isNativeAd() {
        return isType("native-ad");
    }

    public boolean isPromotedVideo() {
        return isType("promotedVideo");
    }

    public boolean isRateMe() {
        return isType("synthetic-rate-me");
    }

    public boolean isAppCover() {
        return isType("synthetic-client-app-cover");
    }

    public boolean isProfileCover() {
        return isType("synthetic-client-profile-page");
    }

    public boolean isProfileSummaryItem() {
        return isType("synthetic-client-profile-summary-item");
    }

    public boolean isFlipboardItem() {
        // Null-safe: an item with no service is not a flipboard item.
        return "flipboard".equals(service);
    }

    public boolean isGoogleReaderItem() {
        return "googlereader".equals(service);
    }

    /**
     * Shown from its magazine rendition.
     */
    public boolean isFlipmagItem() {
        return sourceMagazineURL != null;
    }

    /**
     * Shown from the feed's own text.
     */
    public boolean isRssItem() {
        // Both the text and its base URL are needed; either alone is not enough.
        return rssText != null && rssBaseURL != null;
    }

    /**
     * The item acted on: for an activity item the item it refers to, otherwise this one.
     */
    public FeedItem getPrimaryItem() {
        // An activity item whose refersTo is null falls back to being its own primary item.
        return isActivityItem() && refersTo != null ? refersTo : this;
    }

    /**
     * The item this one reshares, or this one.
     */
    public FeedItem getOriginal() {
        return original != null ? original : this;
    }

    /**
     * True when the primary item reshares another, so both the sharer and the original author
     * are shown.
     */
    public boolean hasDoubleChinAttribution() {
        FeedItem primary = getPrimaryItem();
        // Compares by identity. For example, activity A refers to B and B.original is C: C != B,
        // so true. If B has no original, getOriginal returns B itself, so false.
        return primary.getOriginal() != primary;
    }

    /**
     * The item's image; an album without one shows its first item's.
     */
    public Image getImage() {
        // Only used when the item has no image of its own. This recurses, so an album whose first
        // item is an image-less album goes one level deeper. An album with a null or empty items
        // list gives null.
        if (image == null && isAlbum() && items != null && !items.isEmpty()) {
            return items.get(0).getImage();
        }
        return image;
    }

    public boolean hasImage() {
        Image image = getImage();
        // A loaded drawable alone is enough: an image with no valid URL still counts if its
        // drawable is set.
        return image != null && (image.hasValidUrl() || image.drawable != null);
    }

    public Image getCoverImage() {
        // Falls back through getImage, so an album without a cover can show its first item's
        // image.
        return coverImage != null ? coverImage : getImage();
    }

    public String getImageUrl() {
        Image image = getImage();
        return image != null ? image.getImage() : null;
    }

    public String getLargestUrl() {
        Image image = getImage();
        return image != null ? image.getLargestAvailableUrl() : null;
    }

    public String getBestUrl(int width, int height) {
        Image image = getImage();
        return image != null ? image.getBestFitUrl(width, height) : null;
    }

    /**
     * The pictures of an album, else the item's one.
     */
    public int getImageCount() {
        // An album counts all its items, even those without images, so an album of 3 gives 3. An
        // album with null items falls back to 0 or 1, like any other item.
        if (isAlbum() && items != null) {
            return items.size();
        }
        return hasImage() ? 1 : 0;
    }

    /**
     * Up to max of the item's and its items' images that may be cropped.
     */
    public List<Image> getCroppableImages(int max) {
        // Order is the item's own image, then items, then inline items. addCroppable drops nulls,
        // images marked noCrop, repeats by equals, and anything past max. For example, max 2 with
        // images A, A, B, C yields [A, B]. max 0 gives an empty list, and a negative max makes the
        // ArrayList constructor throw.
        List<Image> images = new ArrayList<>(max);
        addCroppable(images, getImage(), max);
        // A separate list so both sources are walked in one loop without touching items.
        List<FeedItem> children = new ArrayList<>();
        if (items != null) {
            children.addAll(items);
        }
        if (inlineItems != null) {
            children.addAll(inlineItems);
        }
        for (FeedItem child : children) {
            addCroppable(images, child.getImage(), max);
        }
        return images;
    }

    private static void addCroppable(List<Image> images, Image image, int max) {
        if (image != null && images.size() < max && !image.noCrop() && !images.contains(image)) {
            images.add(image);
        }
    }

    /**
     * The size of the item's image, or of the item when it has none.
     */
    public int getOriginalWidth() {
        Image image = getImage();
        // The item's own original_width is used only when it has no image at all. An image whose
        // width is zero still wins.
        return image != null ? image.original_width : original_width;
    }

    public int getOriginalHeight() {
        Image image = getImage();
        return image != null ? image.original_height : original_height;
    }

    /**
     * Whether the image may fill an area of the given size (as fractions of the page).
     */
    public boolean canShowFullBleedImage(float areaWidth, float areaHeight) {
        Image image = getImage();
        // A zero or negative area gives false whatever the image allows.
        return areaWidth > 0 && areaHeight > 0 && image != null && image.canShowFullBleed();
    }

    /**
     * Kinds of items that may be a cover story.
     */
    public boolean canShowOnCover() {
        return isPost() || isImage() || isVideo() || isAlbum();
    }

    public boolean canSaveImage() {
        if (!hasImage()) {
            return false;
        }
        // Needs FlipboardManager.sharedInstance and its config setting to be present. A missing
        // blacklist or an unknown sourceDomain allows saving; a sourceDomain in the blacklist
        // gives false.
        List<String> blacklist = FlipboardManager.sharedInstance.getConfigSetting().PhotoSaveDomainBlacklist;
        return blacklist == null || sourceDomain == null || !blacklist.contains(sourceDomain);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getAuthorDisplayName() {
        // Null when both names are null.
        return authorDisplayName != null ? authorDisplayName : authorUsername;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public String getPartnerID() {
        return partnerID;
    }

    public String getIdString() {
        return id;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getPageKey() {
        return pageKey;
    }

    public String getSectionIdToReportWhenFlagged() {
        return sectionID;
    }

    public FLObject getAdditionalUsage() {
        return additionalUsage;
    }

    /**
     * How the item is shown, for usage reports.
     */
    public String getDisplayStyle() {
        return type;
    }

    /**
     * The title without markup; worked out once.
     */
    public String getStrippedTitle() {
        // A null title gives null and is tried again on the next call. Once cached, the value is
        // kept, and setTitle does not clear it.
        if (strippedTitle == null && title != null) {
            strippedTitle = strip(title);
        }
        return strippedTitle;
    }

    /**
     * The excerpt without markup; worked out once, unless set already.
     */
    public String getStrippedExcerptText() {
        // strippedExcerptText is a public field, so a value set from outside wins over stripping
        // excerptText.
        if (strippedExcerptText == null && excerptText != null) {
            strippedExcerptText = strip(excerptText);
        }
        return strippedExcerptText;
    }

    /**
     * The text without markup; worked out once.
     */
    public String getStrippedText() {
        if (strippedText == null && text != null) {
            strippedText = strip(text);
        }
        return strippedText;
    }

    public String getPlainText() {
        return getStrippedText();
    }

    private static String strip(String html) {
        // Html.fromHtml drops tags and turns entities into characters, and trim removes the
        // surrounding whitespace. For example, "<b>Hi</b> &amp; bye " becomes "Hi & bye".
        return Html.fromHtml(html).toString().trim();
    }

    private FeedSectionLink getSectionLink(String type) {
        // The first link of the asked type wins. A null list or no match gives null.
        if (sectionLinks != null) {
            for (FeedSectionLink link : sectionLinks) {
                if (link.isType(type)) {
                    return link;
                }
            }
        }
        return null;
    }

    public FeedSectionLink getAuthorSectionLink() {
        return getSectionLink("author");
    }

    public FeedSectionLink getMagazineSectionLink() {
        return getSectionLink("magazine");
    }

    public FeedSectionLink getTopicSectionLink() {
        return getSectionLink("topic");
    }

    /**
     * The section that opens in place of the item, when it has one.
     */
    public FeedSectionLink getDetailSectionLink() {
        return getSectionLink("detail");
    }

    public FeedSectionLink getMoreStoriesSectionLink() {
        return getSectionLink("moreStories");
    }

    public boolean hasReason() {
        // A reason with a null or empty link list does not count, even if it has text.
        return reason != null && reason.sectionLinks != null && !reason.sectionLinks.isEmpty();
    }

    /**
     * From a social service other than the app's own, such as a tweet.
     */
    public boolean hasServiceItem() {
        // An item with no service counts as neither a service item nor a flipboard item.
        return service != null && !isFlipboardItem();
    }

    public boolean hideTimelineDate() {
        // Zero or below means the date is unknown. Sponsored items hide the date whatever its
        // value.
        return dateCreated <= 0 || sponsored;
    }

    public boolean isAuthor(User user) {
        // user must be non-null. Only flipboard items can match, by comparing the user's uid with
        // the item's userid.
        return isFlipboardItem() && user.uid != null && user.uid.equals(userid);
    }

    /**
     * The service the item's likes and shares go to.
     */
    public String socialServiceName() {
        return service;
    }

    public ConfigService getContentConfigService() {
        // A null contentService gives null without asking the manager.
        return contentService != null ? FlipboardManager.sharedInstance.getConfigService(contentService) : null;
    }

    public AdNativeImpressionValues getAdMetricValues() {
        return flintAd != null ? flintAd.metric_values : null;
    }

    /**
     * The id the item's social activity is kept under.
     */
    public String getSocialId() {
        // Tried in order: flipboardSocialId, then socialId, then id. For example, an item with
        // only id "x" gives "x".
        if (flipboardSocialId != null) {
            return flipboardSocialId;
        }
        return socialId != null ? socialId : id;
    }

    public String getItemActivityId() {
        return getSocialId();
    }

    public String getActivityId() {
        return getItemActivityId();
    }

    public boolean hasSocialContext() {
        // An item with only an id has social context only when it is a flipboard item.
        return flipboardSocialId != null || socialId != null || isFlipboardItem();
    }

    public boolean canFetchActivity() {
        // Needs some social id, and group and sidebar entries never fetch activity.
        return getItemActivityId() != null && !isGroup() && !isSidebar();
    }

    public boolean hasAnyActivity() {
        return commentary != null && commentary.anyActivity();
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean canLike(ConfigService service) {
        // The parameter hides the service field. Both the item's canLike flag and the service's
        // support are needed; canUnlike checks only the service.
        return canLike && service != null && service.supportsLike;
    }

    public boolean canUnlike(ConfigService service) {
        return service != null && service.supportsUnlike;
    }

    public boolean canShare(ConfigService service) {
        return canShare && service != null && service.canShare;
    }

    private Account getSocialAccount() {
        String service = socialServiceName();
        // Falls back to the flipboard account when the item names no service. Callers take a null
        // result to mean no account.
        return FlipboardManager.sharedInstance.currentUser.getAccount(service != null ? service : "flipboard");
    }

    /**
     * Shows the like state at once; the user's like is added to or taken from the commentary when
     * they have an account with the item's service.
     */
    public void setLiked(boolean liked) {
        // The flag changes even without an account. The commentary is touched only when there is
        // one, but the change is announced either way.
        isLiked = liked;
        Account account = getSocialAccount();
        if (account != null) {
            if (commentary == null) {
                // The commentary is created lazily, on the first social change.
                commentary = CommentaryResult$Item.make();
            }
            commentary.setLiked(liked, account);
        }
        notifyCommentaryChanged();
    }

    /**
     * Likes or unlikes the item on the server, showing the new state at once and putting the old
     * one back if the server refuses. The handler, if it is still around, is told the outcome, or
     * asked to sign the user in again when the server wants that.
     */
    public void likeUnlike(FlipboardActivity activity, final boolean liked, Section section, final WeakReference<ServiceReloginHandler> handler,
                           final AdNativeImpressionValues nativeValues) {
        final FlipboardManager manager = FlipboardManager.sharedInstance;
        // Falls back to "flipboard" when the item names no service. The same value goes into the
        // URL and into reloginToService.
        final String service = socialServiceName() != null ? socialServiceName() : "flipboard";
        // The URL is built on the calling thread. sectionid comes from the given section's
        // tocSection remoteid, or from the item's own sectionID when no section is passed.
        final String url = manager.buildUrl(liked ? "/v1/social/like" : "/v1/social/unlike", manager.currentUser,
                "oid", getSocialId(), "service", service, "sectionid", section != null ? section.tocSection.remoteid : sectionID);
        // Optimistic: the new state shows before the request is sent, and the failure branch below
        // undoes it.
        setLiked(liked);
        // The request and its handling run through the manager's background runner under this
        // name, not on the caller's thread.
        manager.runInBackground("FeedItem:likeUnlike", new Runnable() {
            @Override
            public void run() {
                FLObject result = null;
                String failure;
                try {
                    Request request = NetworkManager.instance.newRequestBuilder().url(url).build();
                    Response response = NetworkManager.instance.execute2(request, false);
                    // Only a 200 body is parsed. Any other code leaves result null, which leads to
                    // the failure branch.
                    if (response.code() == 200) {
                        result = JsonMapper.fromJson(NetworkManager.instance.openStream(response), FLObject.class);
                        // For example, a body {"success":true} leaves failure as "", which is then
                        // unused. A body with an errormessage passes that text to the handler.
                        failure = result == null ? "unexpected null response" : result.getString("errormessage", "");
                    } else {
                        failure = "unexpected response: " + response.message();
                    }
                } catch (IOException e) {
                    // String.valueOf turns a null message into the text "null".
                    failure = String.valueOf(e.getMessage());
                }
                // The handler is held weakly. If it has been collected, the outcome goes
                // unreported, but the state is still put back.
                ServiceReloginHandler callback = handler != null ? handler.get() : null;
                // Success needs the JSON "success" to be true, "true" or a non-zero number, as
                // getBoolean reads it.
                if (result != null && result.getBoolean("success")) {
                    // The ad's like metric is tracked only for a confirmed like, never for an
                    // unlike.
                    if (liked && nativeValues != null) {
                        FLAdManager.trackView(nativeValues.like);
                    }
                    if (callback != null) {
                        callback.notifySuccess(result);
                    }
                } else {
                    // The old state is put back by calling setLiked again; this runs on the
                    // background task's thread.
                    setLiked(!liked);
                    if (callback != null) {
                        // Asks for a new sign-in only when the parsed body has action "relogin".
                        // For example,
                        // {"success":false,"action":"relogin","errormessage":"expired"} calls
                        // reloginToService(service, "expired").
                        if (result != null && "relogin".equals(result.getString("action"))) {
                            callback.reloginToService(service, failure);
                        } else {
                            callback.notifyFailure(failure);
                        }
                    }
                }
            }
        });
    }

    public void setShared() {
        // There is no unshare: the share is always recorded as true, and the change is announced
        // even without an account.
        Account account = getSocialAccount();
        if (account != null) {
            if (commentary == null) {
                commentary = CommentaryResult$Item.make();
            }
            commentary.setShared(true, account);
        }
        notifyCommentaryChanged();
    }

    /**
     * Adds the user's comment so it shows before the server has it; null when the user has no
     * account to comment with.
     */
    public FeedItem addCommentOnUIThread(String text) {
        // With no account, nothing changes and nothing is announced.
        Account account = getSocialAccount();
        if (account == null) {
            return null;
        }
        // The commentary is created lazily, as in setLiked.
        if (commentary == null) {
            commentary = CommentaryResult$Item.make();
        }
        commentary.addComment(text, account);
        notifyCommentaryChanged();
        // Returns this item, so a non-null result means the comment was added.
        return this;
    }

    public void removeCommentOnUIThread(Commentary comment) {
        // With no commentary, there is nothing to remove and nothing is announced.
        if (commentary != null) {
            commentary.removeComment(comment);
            notifyCommentaryChanged();
        }
    }

    public void setHideImageUrl(boolean hide) {
        hideImageUrl = hide;
    }

    @Override
    public boolean hideImageURL() {
        return hideImageUrl;
    }

    @Override
    public String getIcon() {
        // The drawer icon is the author's image, not the item's own image.
        return authorImage != null ? authorImage.getImage() : null;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public String getTitleSuffix() {
        return null;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return invisible;
    }

    @Override
    public void setIsInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return null;
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    /**
     * Feed items show in the content drawer as notifications.
     */
    @Override
    public int getItemType() {
        return 11;
    }
}
