/*
 * Lays out one page of a section: a cover header on top and one child view per template area,
 * placed by the template's fractional areas for the current orientation. The constructor builds
 * the header menu. Callers then add item views with addItemView until the template's count is
 * reached, which also adds the divider overlay. bindItems binds each item to its view, and
 * updateHeader sets up the toolbar from page flags that were set beforehand. onStateChanged logs
 * display and preloads articles once the page is stable. items, itemViews and the template areas
 * are matched by index throughout.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.activities.SettingsDensityActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.usage.UsageLogger;
import flipboard.gui.FLImageView;
import flipboard.gui.ScrollStateListener;
import flipboard.gui.TextDisplay;
import flipboard.gui.actionbar.CompositeFLToolbar;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.actionbar.ToolbarAction;
import flipboard.gui.item.DetailItem;
import flipboard.gui.item.PageboxDetailItem;
import flipboard.gui.section.item.AudioView;
import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemView;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.model.UserService;
import flipboard.model.UserService$WebLink;
import flipboard.service.ArticlePreloader;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioState;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.ColorUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

import rx.Observable;

/**
 * A page of a section. It holds a set of item views and lays them out according to its SectionPageTemplate.
 * bindItems binds the feed items to the child views.
 */

public class SectionPage extends ViewGroup implements ScrollStateListener {

    /**
     * Set by hideTitle. While true, updateHeader turns the toolbar divider on only if a group
     * header title is shown.
     */
    private boolean titleHidden;

    /**
     * True if this page shows section tiles; no item dividers are added then.
     */
    boolean sectionTilePage;

    /**
     * True if this page contains mainly images
     */
    boolean imagePage;

    /**
     * Like imagePage, makes updateHeader use the image-page margin for both item insets.
     */
    boolean videoPage;

    /**
     * Same effect as videoPage and imagePage on the padding chosen in updateHeader.
     */
    boolean audioPage;

    /**
     * Source of the title, meta, ownership and follow checks. bindItems refuses to run when it is
     * null.
     */
    public final Section section;

    /**
     * The template this page is using.
     */
    final SectionPageTemplate pageTemplate;

    /**
     * Items displayed on this page, one per slot in pageTemplate.
     */
    List<FeedItem> items;

    /**
     * Parent group that holds this page.
     */
    public final Group group;

    /**
     * All subviews that belong to this page. At most one per slot in pageTemplate.
     */
    List<View> itemViews;

    /**
     * Cover header view for this page.
     */
    final SectionHeaderView headerView;
    /**
     * Created only when the last template slot is filled on a page that is not a section tile
     * page. It stays null otherwise, and measure and layout skip it then.
     */
    private SectionPageItemDividerView dividerView;

    /**
     * Set by applyCoverLayout. applyItemPadding then clears the first view's side and bottom
     * padding and keeps only its top padding.
     */
    boolean firstItemFlush;
    /**
     * When true, areas in the top row start at y 0 under the header and are measured taller by the
     * header's height.
     */
    boolean headerFullBleed;
    /**
     * Set by markCoverLoaded. While false and the header is full bleed, the header is drawn
     * inverted.
     */
    boolean coverLoaded;
    /**
     * Makes updateHeader show the section's topic view in place of any group header title.
     */
    boolean topicHeader;

    /**
     * Forces inverted header colors. It is set through setTrueBlackBackground.
     */
    private boolean trueBlack;

    /**
     * Light gray hairline paint. updateHeader resets it for the tab-style cover layout.
     */
    private Paint strokePaint;

    /**
     * When true, updateHeader hides the content drawer entry on every toolbar of the composite.
     */
    boolean openedFromThirdParty;

    /**
     * If set to true, the cover header will be rendered inverted (white text).
     */
    boolean inverted;

    /**
     * Shared with the caller. ItemDisplayAction increments it on a computation thread, which is
     * why an atomic counter is used.
     */
    AtomicInteger itemDisplayedCounter;

    final FlipboardManager flipboardManager;

    /**
     * Created once and registered on the section when the text title is shown. It is removed and
     * cleared in onDetachedFromWindow.
     */
    private MessageListener<Section, Section$Message, Object> sectionListener;

    /**
     * Only created when useBackgroundExecutor is set. drawScores uses it and is only called under
     * that same flag.
     */
    private Paint debugPaint;

    /**
     * Its enabled flag, together with useBackgroundExecutor, decides whether dispatchDraw overlays
     * template scores.
     */
    final Log log = Log.getLog("layouts");
    /**
     * Base amount for the left padding added when onMeasure shifts the franchise title over.
     */
    private final int containerMargin;
    /**
     * Optional bar whose child height is subtracted from the page height in both onMeasure and
     * onLayout.
     */
    public SectionScrubber scrubber;
    /**
     * Passed to the toolbar together with the follow link in updateHeader.
     */
    private String origin;

    public SectionPage(Context context, Group group, Section section, String origin) {
        super(context);
        flipboardManager = FlipboardManager.sharedInstance;
        containerMargin = getResources().getDimensionPixelSize(R.dimen.container_margin);
        // Template and items both come from the group, so item i belongs to template area i.
        pageTemplate = group.template;
        items = group.items;
        this.group = group;
        this.section = section;
        this.origin = origin;

        itemViews = new ArrayList<View>();
        // Clears the ViewGroup default that skips this view's own drawing.
        setWillNotDraw(false);
        headerView = (SectionHeaderView) inflate(getContext(), R.layout.section_header, null);
        // Menu setup happens only outside the launch activity. The header view is added in either
        // case.
        if (User.isNotInLaunchActivity()) {
            CompositeFLToolbar toolbar = headerView.getCompositeToolbar();
            toolbar.inflateSectionMenu();
            toolbar.resetToolbar();
            // The search menu item shows on tablets or when isHome holds. On a phone with isHome,
            // the separate search action is hidden as well.
            boolean isHome = FlipboardManager.sharedInstance.useBackgroundExecutor && section.isMagazine();
            boolean isTablet = FlipboardApplication.instance.tablet;
            toolbar.setMenuItemVisible(R.id.section_open_search, isTablet || isHome);
            if(isHome && !isTablet) {
                toolbar.hideSearchAction();
            }
            toolbar.setMenuItemVisible(R.id.audio_controls, FLAudioManager.instance != null && FLAudioManager.instance.hasCurrentSong());
            toolbar.setMenuItemVisible(R.id.section_open_content_drawer, FlipboardManager.sharedInstance.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TOC);
            // Share starts hidden. updateHeader shows it again through showShareSection for public
            // magazines on section cover groups.
            toolbar.setMenuItemVisible(R.id.section_share_section, false);
            toolbar.setMenuItemVisible(R.id.section_reset_cover_magazine, false);
            if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                // Extra menu entry naming the template, added only when useBackgroundExecutor is
                // set.
                toolbar.addMenuItem("Layout: " + pageTemplate.name);
            }
            String service = section.tocSection.service;

            // Each web link becomes a menu item whose title hash maps to its URL.
            // MenuLinkClickListener resolves that map on tap.
            android.support.v4.util.ArrayMap<Integer, String> menuLinks = new android.support.v4.util.ArrayMap<Integer, String>();
            for (UserService$WebLink l : FlipboardManager.sharedInstance.currentUser.getWebLinks(service)) {
                toolbar.addMenuItem(l.title);
                menuLinks.put(l.title.hashCode(), l.url);
            }
            // The click listener is installed only when at least one link exists.
            if(!menuLinks.isEmpty()) {
                toolbar.setMenuItemClickListener(new MenuLinkClickListener(this, menuLinks));
            }
        }
        // The header is the first child. addItemView later brings it to the front so it draws over
        // the items.
        addView(headerView.getView());
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.lightgray));
        strokePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a one-pixel hairline whatever the canvas scale.
        strokePaint.setStrokeWidth(0);
        if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
            debugPaint = new Paint();
            // The text size is 10 density-independent pixels, so a density of 2 gives 20 px.
            debugPaint.setTextSize(getResources().getDisplayMetrics().density * 10);
            debugPaint.setColor(Color.CYAN);
            debugPaint.setShadowLayer(5, 3, 3, Color.BLACK);
        }
    }

    public final void addItemView(View view) {
        // Views beyond the template's slot count are dropped with a warning. This keeps itemViews
        // no longer than the area list that measure and layout index into.
        if (itemViews.size() >= pageTemplate.getNumberOfItems()) {
            Log.mainLog.warn("Too many items added to page, max allowed: %s", pageTemplate.getNumberOfItems());
            return;
        }
        itemViews.add(view);
        addView(view);

        // once all views are added, add the divider view and keep the header on top
        if (itemViews.size() == pageTemplate.getNumberOfItems()) {
            if (!sectionTilePage) {
                dividerView = new SectionPageItemDividerView(getContext());
                // The divider receives the template, the items and the finished view list at the
                // moment the last slot is filled.
                dividerView.init(pageTemplate, items, itemViews, headerFullBleed);
                addView(dividerView);
            }
            // The header goes in front of the items and the divider, because with a full-bleed
            // header the top row items lie under it.
            bringChildToFront(headerView.getView());
        }
    }

    public void trackPageView() {
        // Topic sections the user does not follow get the follow-button hint first.
        if (section.isTopic() && !section.isFollowedAuthor()) {
            HintManager.instance.tryShowHint(headerView.getCompositeToolbar().getFollowButton(), "followTopicFeedInlineActionHint", null);
        }
        if (items != null) {
            // Only the first item of a status, post, image or album type triggers a hint, and the
            // loop stops there.
            for (FeedItem item : items) {
                String hintName = null;
                if (item.isStatus()) {
                    hintName = "timelineItemView-status";
                } else if (item.isPost()) {
                    hintName = "timelineItemView-post";
                } else if (item.isImage()) {
                    hintName = "timelineItemView-image";
                } else if (item.isAlbum()) {
                    hintName = "timelineItemView-album";
                }
                if (hintName != null) {
                    HintManager.instance.tryShowHint(this, hintName, null);
                    break;
                }
            }
        }
        View titleView = headerView.getCompositeToolbar().getTitleView();
        if (titleView != null) {
            ImageView arrow = (ImageView) titleView.findViewById(R.id.header_drop_arrow);
            // The title-button hint is offered only while the drop arrow is visible, that is,
            // while bindTitleArrow found subsections.
            if (arrow != null && arrow.getVisibility() == View.VISIBLE) {
                HintManager.instance.tryShowHint(titleView, "timelineSectionTitleButton", null);
            }
        }
        // Only the first PostItemView on the page logs flip usage.
        for (int i = 0; i < itemViews.size(); i++) {
            if (itemViews.get(i) != null && itemViews.get(i) instanceof PostItemView) {
                ((PostItemView) itemViews.get(i)).trackFlipUsage();
                break;
            }
        }
    }

    /**
     * Updates the cover header with the latests info from the cover model.
     * Blocking call. Should be run on the UI thread.
     */
    final void updateHeader() {
        // Inverted when the background is true black, or when a full-bleed header has no cover
        // loaded yet. A group header title later in this method also forces inversion.
        inverted = trueBlack || (headerFullBleed && !coverLoaded);
        if(headerView != null) {
            CompositeFLToolbar compositeFLToolbar = headerView.getCompositeToolbar();
            // Magazine edit controls apply only to section cover groups. Other groups hide both
            // the edit and remove-contributor entries.
            if (group.type == Group$Type.SECTION_COVER) {
                if (section.isPublicMagazine()) {
                    showShareSection();
                }
                updateMagazineControls(section);
            } else {
                compositeFLToolbar.setMenuItemVisible(R.id.section_edit_magazine, false);
                compositeFLToolbar.setMenuItemVisible(R.id.section_remove_self_as_contributor, false);
            }
            boolean showMuteMenuOption = false;
            // Mute shows only for profile covers that have a profile section link. A missing link
            // is logged as an unwanted event.
            if(group.type == Group$Type.PROFILE_COVER) {
                if(section.getMeta().profileSectionLink != null) {
                    showMuteMenuOption = true;
                } else {
                    UsageLogger.log(UsageEvent$EventAction.unwanted, "profile_has_null_profile_section_link");
                }
            }
            compositeFLToolbar.setMenuItemVisible(R.id.section_mute_user, showMuteMenuOption);

            compositeFLToolbar.setMenuItemVisible(R.id.section_block_user_toggle, group.type == Group$Type.PROFILE_COVER);

            // The title switches between block and unblock wording by the current blocked state,
            // with the section title filled in.
            compositeFLToolbar.setMenuItemTitle(
                    R.id.section_block_user_toggle, getContext().getString(section.isBlockedAuthor() ? R.string.unblock_user_with_name :
                            R.string.block_user_with_name, section.getTitle()));

            String headerTitle = null;

            // The divider starts enabled only if the title is not hidden, the header is full bleed
            // or the page is not an image page, and the hide-dividers preference is off.
            boolean hideTheColorIfOnMatterhorn = !titleHidden && (headerFullBleed || !imagePage) && !flipboardManager.prefs.getBoolean("pref_key_hide_fullbleed_dividers", false);
            if(group != null && group.header != null && group.header.title != null) {
                // The upper-cased copy is shown, and the raw group title is passed along
                // separately.
                headerTitle = group.header.title.toUpperCase();
            }

            // Order of precedence: topic view first, then a group header title, then a gradient
            // behind an inverted header whose cover has not loaded.
            if (topicHeader) {
                // topic header and franchise header are exclusive
                headerView.setTopicItemView(section);
            } else if (!StringUtil.isEmpty(headerTitle)) {

                GroupHeader groupHeader = group.header;
                String promoteText = null;
                // promoteText stays null when the header item has no reason.
                if ((groupHeader.item.reason != null)) {
                    promoteText = groupHeader.item.reason.text;
                }

                headerView.setHeaderItemView(headerTitle, groupHeader.title, groupHeader.adKey, promoteText,
                        groupHeader.item.clickValue, groupHeader.item.clickTrackingUrls);
                // A group header title always turns on the divider and inversion.
                hideTheColorIfOnMatterhorn = true;
                inverted = true;
                compositeFLToolbar.setInverted(true);
            } else if(inverted && !coverLoaded) {
                headerView.getView().setBackgroundResource(R.drawable.top_text_gradient);
            }

            // Applies the final inversion, which covers both the group header case and the plain
            // one.
            compositeFLToolbar.setInverted(inverted);

            boolean isCurrentUserPage = section.matchesPageKey("privateProfile");
            // An owned section, or a magazine in the user's magazine list, hides follow and shows
            // compose. For any other section, a follow link is set only if it is not local-only,
            // followed, the private profile or blocked; otherwise follow is hidden. Compose is
            // hidden for every section that is not owned.
            if (!section.isOwnedBy(flipboardManager.currentUser) && !(section.isMagazine() && flipboardManager.currentUser.getMagazineByRemoteId(section.tocSection.remoteid) != null)) {
                if ((!section.isLocalOnly && !section.isFollowedAuthor())
                        && !section.isOwnedBy(flipboardManager.currentUser) && !isCurrentUserPage
                        && !section.isBlockedAuthor()) {

                    FeedSectionLink sectionLink = new FeedSectionLink(section, section.tocSection.feedType);
                    compositeFLToolbar.setFeedSectionLink(sectionLink, origin);
                    compositeFLToolbar.setMenuItemVisible(R.id.menu_flip_compose, false);
                } else {
                    compositeFLToolbar.setFollowButtonVisibility(View.GONE);
                    compositeFLToolbar.setMenuItemVisible(R.id.menu_flip_compose, false);
                }
            } else {
                compositeFLToolbar.setFollowButtonVisibility(View.GONE);
                compositeFLToolbar.setMenuItemVisible(R.id.menu_flip_compose, true);
            }

            boolean topicFeed = FlipboardManager.sharedInstance.prefs.getBoolean("settings_topic_feed", false);
            // In tab root style with cover stories or the topic feed preference, items get zero
            // padding, the stroke paint is reset and the toolbar is hidden. The rest of the title
            // and menu setup below is skipped.
            if (FlipboardManager.sharedInstance.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TAB && (section.isCoverStories() || topicFeed)) {
                applyItemPadding(0, 0);
                strokePaint.reset();
                compositeFLToolbar.setVisibility(GONE);
            } else {
                // Image, video and audio pages use the image-page margin for both insets. Other
                // pages use the between-items and outside dimensions.
                boolean cover = imagePage || videoPage || audioPage;
                applyItemPadding(
                        cover ? getResources().getDimensionPixelSize(R.dimen.section_item_image_page_margin) : getResources().getDimensionPixelSize(R.dimen.section_item_between),
                        cover ? getResources().getDimensionPixelSize(R.dimen.section_item_image_page_margin) : getResources().getDimensionPixelSize(R.dimen.section_item_outside)
                );
                int titleColor = inverted ? getResources().getColor(R.color.text_white) : getResources().getColor(R.color.text_black);

                if (group.hideTitle) {
                    View titleView = compositeFLToolbar.getTitleView();
                    if (titleView != null) {
                        titleView.setVisibility(GONE);
                    }

                }
                ConfigService config = FlipboardManager.sharedInstance.getConfigService(section.tocSection.service);
                TextDisplay textDisplay = (TextDisplay) findViewById(R.id.header_title);
                Image logoImage = inverted ? section.getMeta().mastheadLogoLight : section.getMeta().mastheadLogoDark;
                // A server-provided config with a valid masthead logo replaces the text title. The
                // light logo is used on inverted headers and the dark one otherwise.
                if (config.fromServer && logoImage != null && logoImage.hasValidUrl()) {
                    FLImageView imageView = (FLImageView) findViewById(R.id.header_title_image);
                    imageView.setDisableTapToDownload(true);
                    imageView.setImage(logoImage);
                    imageView.setVisibility(VISIBLE);
                    imageView.setAllowPreloadOnUIThread(true);
                    textDisplay.setVisibility(GONE);
                } else {
                    textDisplay.setText(section.getTitle());

                    // The listener rewrites this text when the section ends an update with a
                    // different title.
                    if (sectionListener == null) {
                        sectionListener = new SectionTitleListener(this, textDisplay);
                    }
                    section.addObserver(sectionListener);
                    textDisplay.setTextColor(titleColor);
                }

                View titleView = headerView.getCompositeToolbar().getTitleView();
                if (titleView != null) {
                    ImageView arrow = (ImageView) titleView.findViewById(R.id.header_drop_arrow);

                    // Subscribes to subsection availability, which decides the arrow's visibility
                    // and whether the title responds to clicks.
                    bindTitleArrow();

                    // The spinner drawable is tinted white on inverted headers and black
                    // otherwise. Inverted headers also tag the title view to use white icons.
                    arrow.setImageDrawable(ColorUtil.tintDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.abc_spinner_mtrl_am_alpha, null), inverted ? Color.WHITE : Color.BLACK));
                    if (inverted) {
                        titleView.setTag("use_white_icons");
                    }
                }

                if (hideTheColorIfOnMatterhorn) {
                    compositeFLToolbar.setDividerEnabled(true);
                }

                final boolean openedFromThirdParty = this.openedFromThirdParty;
                // Runs on every toolbar in the composite, so the drawer entry is hidden whichever
                // toolbar is showing.
                compositeFLToolbar.forEachToolbar(new ToolbarAction() {
                    @Override
                    public void apply(FLToolbar toolbar) {
                        if (openedFromThirdParty) {
                            toolbar.getMenu().findItem(R.id.section_open_content_drawer).setVisible(false);
                        }
                    }
                });
                // The shopping cart entry is hidden when the section meta has no checkout URL.
                if (User.isNotInLaunchActivity() && section.getMeta().ecommerceCheckoutURL == null) {
                    compositeFLToolbar.setMenuItemVisible(R.id.section_shopping_cart, false);
                }
                // The menu title reads the density display string, a colon, and the label for the
                // section's prominence override.
                String promotionOverrideLabel = SettingsDensityActivity.labelForDensity(section.getProminenceOverrideType(), true);

                compositeFLToolbar.setMenuItemTitle(R.id.section_item_prominence_override, flipboardManager.appContext.getResources().getString(R.string.prominence_override_density_display)
                                + ": " + promotionOverrideLabel
                );

                // Outside useBackgroundExecutor mode, the fake-refresh and insert-ad entries are
                // removed outright rather than hidden.
                if(!flipboardManager.useBackgroundExecutor) {
                    compositeFLToolbar.removeMenuItem(R.id.section_fake_refresh_new_items);
                    compositeFLToolbar.removeMenuItem(R.id.section_insert_native_ad);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The scrubber is measured only if it has no height yet. Its child height is then taken
        // off the space for header and items.
        if(scrubber != null) {
            if (scrubber.getMeasuredHeight() == 0) {
                scrubber.measure(widthMeasureSpec, heightMeasureSpec);
            }
            height -= scrubber.getMeasuredChildHeight();
        }

        int headerHeight;
        // The header gets the exact width and an unlimited height, and its measured height is
        // taken off the item area.
        if (headerView.getVisibility() != View.GONE) {
            headerView.getView().measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            headerHeight = headerView.getView().getMeasuredHeight();


            View titleContainer = headerView.findViewById(R.id.actionbar_franchise_label_container);
            View moreContainer = headerView.findViewById(R.id.actionbar_franchise_more_container);
            // When the franchise "more" control is visible and the title's unused width exceeds
            // the width left beside the title container, the container is shifted right. Example:
            // header 400, title container 300, autofit 100 gives allowed 100 and unused 200, so
            // the left padding becomes containerMargin plus 100.
            if(titleContainer != null && titleContainer.getVisibility() != View.GONE &&
                    moreContainer.getVisibility() == View.VISIBLE) {
                int titleWidth = titleContainer.getMeasuredWidth();
                int allowedWidth = headerView.getMeasuredWidth() - titleWidth;
                View autofitContainer = titleContainer.findViewById(R.id.actionbar_franchise_title_autofit_container);
                int unusedTitleWidth = titleWidth - autofitContainer.getMeasuredWidth();
                if ( unusedTitleWidth > allowedWidth ) {
                    // Bump the title container over a bit
                    titleContainer.setPadding(containerMargin + allowedWidth, titleContainer.getPaddingTop(), titleContainer.getPaddingRight(), titleContainer.getPaddingBottom());

                    // Re-measure headerView (will NOT re-layout)
                    headerView.getView().measure(
                            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
                }
            }

        } else {
            headerHeight = 0;
        }

        // Items share what is left after scrubber and header. This same value becomes the page's
        // own measured height.
        int measuredHeight = height - headerHeight;

        // The first pass measures every item at its template size. That gives post views their
        // natural image width, which the averaging below needs.
        measureItems(width, measuredHeight, itemViews, 0);
        // first pass for all the views on this page
        int totalItemHeight = 0;
        int numberOfItemsToHomogenize = 0;
        for (int i = 0; i < itemViews.size(); i++) {
            // Orientation here is judged from the item area's shape, not from the device
            // configuration.
            final boolean isPortrait = width < measuredHeight;
            View view = itemViews.get(i);
            SectionPageTemplate$Area area = pageTemplate.getAreas(isPortrait).get(i);
            FeedItem feedItem = items.get(i);
            // Sums the natural image widths of wide image-right post items from the first pass.
            boolean didAdjustItemToHomogenize = isWideImageItem(feedItem, area, view);
            if(didAdjustItemToHomogenize) {
                totalItemHeight += ((PostItemView) view).getItemLayout().getImageWidth();
                numberOfItemsToHomogenize ++;
            }
        }

        // Full width image right posts get their mean image width only when there are at least
        // two. For example, widths 300 and 400 both become 350 in the second pass, which
        // re-measures only those views.
        if(numberOfItemsToHomogenize > 1) {
            // Integer division, so widths 300 and 401 average to 350.
            int avgItemHeight = ( totalItemHeight / numberOfItemsToHomogenize );

            // homogenize all the similar images to same size
            measureItems(width, measuredHeight, itemViews, avgItemHeight);
        }

        if(dividerView != null) {
            // The divider covers the whole item area exactly, so its lines can span every area.
            dividerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(width, measuredHeight);
    }

    private boolean isWideImageItem(FeedItem feedItem, SectionPageTemplate$Area area, View view) {
        // True only for a post view in a full-width area, on a page with more than one item, in a
        // section that is not enumerated, whose layout puts the image on the right at either
        // height.
        if (feedItem != null && view instanceof PostItemView && area.width == 1.0f && items.size() > 1 && !this.section.tocSection.enumerated) {
            PostItemPhone.Layout layout = ((PostItemView) view).getItemLayout().getLayout();
            return layout != null && (layout == PostItemPhone.Layout.IMAGE_RIGHT_FULL_HEIGHT ||
                    layout == PostItemPhone.Layout.IMAGE_RIGHT);
        }
        return false;
    }

    /**
     * An itemHeight of zero means measure every view. A nonzero value means re-measure only wide
     * image items, with that image width set on their layout.
     */
    private void measureItems(int width, int height, List<View> itemViews, int itemHeight) {
        boolean isPortrait = width < height;
        boolean useAvgItemHeight = itemHeight != 0;
        // The item at index i is read for every view, so items must be at least as long as
        // itemViews here.
        for (int i = 0; i < itemViews.size(); ++i) {
            View view = itemViews.get(i);
            SectionPageTemplate$Area area = pageTemplate.getAreas(isPortrait).get(i);
            FeedItem feedItem = items.get(i);

            if (!useAvgItemHeight ||
                    (isWideImageItem(feedItem, area, view))) {
                // Child size is the area fraction times the page size, clipped to what remains
                // from the area's origin. Example: width 1000 with area x 0.5 and width 0.6 gives
                // 600, clipped to 500.
                int childWidth = (int) (area.getWidth(isPortrait) * width);
                int childHeight = (int) (area.getHeight(isPortrait) * height);
                int availableHeight = height;
                // A top-row area under a visible full-bleed header grows by the header height and
                // may use that extra space too.
                if (headerFullBleed && area.getY(isPortrait) == 0.0f && (headerView.getView().getVisibility() != GONE)) {
                    childHeight += headerView.getView().getMeasuredHeight();
                    availableHeight = height + headerView.getView().getMeasuredHeight();
                }
                int x = (int) (area.getX(isPortrait) * width);
                int y = (int) (area.getY(isPortrait) * height);

                int remainingWidth = width - x;
                int remainingHeight = availableHeight - y;

                childWidth = Math.min(remainingWidth, childWidth);
                childHeight = Math.min(remainingHeight, childHeight);

                // In the second pass, the averaged width is set on the layout before measuring, so
                // the view is measured with it.
                if (useAvgItemHeight) {
                    ((PostItemView) view).getItemLayout().setImageWidth(itemHeight);
                }

                // Exact specs force each child to the computed size, whatever it would pick
                // itself.
                view.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = r - l;
        int height = b - t;

        // Same scrubber and header deductions as in onMeasure, so positions match the measured
        // sizes.
        if(scrubber != null) {
            height -= scrubber.getMeasuredChildHeight();
        }

        int headerHeight;
        if (headerView.getVisibility() != View.GONE) {
            headerHeight = headerView.getView().getMeasuredHeight();
        } else {
            headerHeight = 0;
        }

        boolean isPortrait = width < height;

        for (int i = 0; i < itemViews.size(); i++) {
            View v = itemViews.get(i);

            SectionPageTemplate$Area area = pageTemplate.getAreas(isPortrait).get(i);
            int x = (int) (area.getX(isPortrait) * width);
            // Example: height 1000, header 100 and area y 0.5 give y = 450 + 100 = 550.
            int y;
            // Top-row items under a full-bleed header start at 0 and run under the header.
            if (headerFullBleed && area.getY(isPortrait) == 0.0f) {
                y = 0;
            } else {
                y = (int) (area.getY(isPortrait) * (height - headerHeight)) + headerHeight; // header height is added here to push the items below the header
            }

            // Each view keeps the size from onMeasure. Only its origin is computed here.
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }

        // header view is always on top, so its layout doesnt need to factor headerHeight
        if (headerView.getVisibility() != View.GONE) {
            headerView.getView().layout(0, 0, width, headerView.getView().getMeasuredHeight());
        }
        if (dividerView != null) {
            // The divider sits at the page origin with its measured item-area size.
            dividerView.layout(0, 0, dividerView.getMeasuredWidth(), dividerView.getMeasuredHeight());
        }

    }

    private void applyItemPadding(int normalItemInset, int beginningEndingInset) {
        // Uses the configuration's orientation, unlike measure and layout, which compare width and
        // height.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (FlipboardApplication.instance.isPhone()) {
            if (items != null && items.size() > 1) {
                for (int i = 0; i < itemViews.size(); i++) {
                    FeedItem firstItem = items.get(0);
                    // On phones, spacing is changed only on pages with more than one item, and
                    // only when the header is full bleed or the first item is an image or video.
                    if (headerFullBleed || firstItem.isImage() || firstItem.isVideo()) {
                        final SectionPageTemplate$Area area = pageTemplate.getAreas(isPortrait).get(i);
                        View view = itemViews.get(i);
                        int left = view.getPaddingLeft();
                        int top = view.getPaddingTop();
                        int right = view.getPaddingRight();
                        int bottom = view.getPaddingBottom();
                        int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
                        // Areas not touching the left edge get item_space on the left.
                        if (area.getX(isPortrait) > 0.0f) {
                            left = itemSpace;
                        }
                        // only items that do not reach the right edge get spacing on the right
                        if (area.getX(isPortrait) + area.getWidth(isPortrait) < 0.99) {
                            right = itemSpace;
                        }
                        view.setPadding(left, top, right, bottom);
                    }
                }
            }
        } else {
            for (int i=0; i<itemViews.size(); i++) {
                View view = itemViews.get(i);
                final SectionPageTemplate$Area area = pageTemplate.getAreas(isPortrait).get(i);
                FeedItem feedItem = items.get(i);
                if (FlipboardApplication.instance.isPhone() && (feedItem.type == null || feedItem.isImage())) {
                    view.setPadding(0, 0, 0, 0);
                } else if (!area.fullBleedLandscape && !area.fullBleedPortrait) {
                    if (feedItem.isProfileCover()
                            || feedItem.isProfileSummaryItem() || feedItem.isVideo()
                            || feedItem.isSection() || feedItem.isAudio()) {
                        view.setPadding(0, 0, 0, 0);
                    } else {
                        int left = (area.getX(isPortrait) == 0.0f) ? beginningEndingInset : normalItemInset;
                        // Example: normal inset 8 and edge inset 16. An area at x 0 with width 0.5
                        // gets left 16, right 8, and 8 on top and bottom.
                        int right = (area.getX(isPortrait) + area.getWidth(isPortrait) == 1f) ? beginningEndingInset : normalItemInset;
                        view.setPadding(left, normalItemInset, right, normalItemInset);
                    }
                } else if (feedItem.type == null || feedItem.isImage()) {
                    view.setPadding(0, 0, 0, 0);
                } // otherwise keep the existing padding
            }
            if(headerFullBleed) {
                if (items != null && items.size() > 0) {
                    // Under a full-bleed header, a typed first item that is not a post is made
                    // flush.
                    if (items.get(0).type != null && !items.get(0).isPost()) {
                        itemViews.get(0).setPadding(0, 0, 0, 0);
                    }
                }
            }
            if (firstItemFlush) {
                View header = itemViews.get(0);
                // The first view's existing top padding is kept as status bar space, and its other
                // sides are cleared.
                int statusBarHeight = header.getPaddingTop();
                header.setPadding(0, statusBarHeight, 0, 0);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Scores are drawn after the children so they overlay the items. This happens only with
        // useBackgroundExecutor set and the layouts log enabled.
        if (FlipboardManager.sharedInstance.useBackgroundExecutor && log.enabled) {
            drawScores(canvas);
        }
    }

    /**
     * Hides the title and marks the cover as loaded and as a topic header, so the next
     * updateHeader shows the topic view and does not invert for a missing cover.
     */
    final void markCoverLoaded(){
        hideTitle();
        coverLoaded = true;
        topicHeader = true;
    }

    /**
     * Cover pages show their item edge to edge.
     */
    final void applyCoverLayout() {
        firstItemFlush = true;
    }

    /**
     * The profile page brings its own header, so the section title is left off the toolbar.
     */
    final void enableProfileHeader() {
        hideTitle();
    }

    /**
     * Puts a shade behind the header, so it reads over the cover picture.
     */
    final void addCoverOverlay() {
        headerView.getView().setBackgroundResource(R.drawable.top_text_gradient);
    }

    void setIsImagePage(boolean imagePage) {
        this.imagePage = imagePage;
    }

    void setIsVideoPage(boolean videoPage) { this.videoPage = videoPage; }

    void setIsAudioPage(boolean audioPage) { this.audioPage = audioPage; }

    void setIsSectionTilePage(boolean isSectionTilePage) {
        this.sectionTilePage = isSectionTilePage;
    }

    public final void hideTitle(){
        View titleView = headerView.getCompositeToolbar().getTitleView();
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        titleHidden = true;
    }

    final boolean setTrueBlackBackground(boolean trueBlack) {
        this.trueBlack = trueBlack;
        // Resource 0 clears the background. The method returns the value it was given.
        setBackgroundResource(trueBlack ? R.color.true_black : 0);
        return trueBlack;
    }

    void setIsOpenedFromThirdParty(boolean openedFromThirdParty) {
        this.openedFromThirdParty = openedFromThirdParty;
    }

    public final void bindItems() {
        // The section is final and set in the constructor, so this check fails only when null was
        // passed there.
        if (section == null) {
            throw new IllegalStateException("Section must be set before applying items");
        }

        // Item i is bound to view i when view i is a DetailItem. An item with no view is recorded
        // as a saved exception with DebugInfoProvider details instead of being thrown.
        for (int i = 0; i < items.size(); i++) {
            FeedItem item = items.get(i);
            if (i < itemViews.size()) {
                View v = itemViews.get(i);
                if (v instanceof DetailItem) {
                    DetailItem dv = (DetailItem)v;
                    dv.bindSection(section, item);
                    // The cast assumes a pagebox item's view is a PageboxDetailItem. It receives
                    // the group's pagebox.
                    if (item.isPagebox()) {
                        ((PageboxDetailItem) dv).setPagebox(group.pagebox);
                    }
                }
            } else {
                ExceptionHandler.saveException(new IllegalStateException("SectionPage: number of subViews mismatch with number of items"), new DebugInfoProvider(this));
            }
        }

        FLAudioManager audio = FLAudioManager.instance;
        // Audio views pick up playback already in progress: PLAYING when playing locally,
        // BUFFERING when only the service reports playing.
        if (audio != null && (audio.isPlaying() || audio.isPlayingInService())) {
            updateAudioViews(audio.isPlaying() ? FLAudioManager$AudioState.PLAYING : FLAudioManager$AudioState.BUFFERING, audio.getCurrentItem());
        }
    }

    public final void updateAudioViews(FLAudioManager$AudioState status, FeedItem item) {
        // Status and item go to every AudioView on the page. Other views are skipped.
        for (View v : itemViews) {
            if (v instanceof AudioView) {
                ((AudioView) v).updateView(status, item);
            }
        }
    }

    public final void showShareSection() {
        // Shown only outside the launch activity, which is the only case where the constructor
        // built the section menu.
        if (User.isNotInLaunchActivity()) {
            headerView.getCompositeToolbar().setMenuItemVisible(R.id.section_share_section, true);
        }
    }

    public final void updateMagazineControls(Section section) {
        // The owner sees edit. A non-owner who contributes sees remove-self. Nothing changes when
        // magazines are disabled, the section is not a magazine, or this is the launch activity.
        if (!FlipboardManager.isMagazineDisabled()) {
            if (User.isNotInLaunchActivity() && section.isMagazine()) {
                boolean isCurrentUserMagazine = section.isOwnedBy(flipboardManager.currentUser);
                boolean isCurrentUserContributorInMag = false;
                if (!isCurrentUserMagazine) {
                    isCurrentUserContributorInMag = flipboardManager.currentUser.isContributorToMagazine(section.tocSection.remoteid);
                }
                headerView.getCompositeToolbar().setMenuItemVisible(R.id.section_edit_magazine, isCurrentUserMagazine);
                headerView.getCompositeToolbar().setMenuItemVisible(R.id.section_remove_self_as_contributor, isCurrentUserContributorInMag);
            }
        }
    }


    public void setItemDisplayedCounter(AtomicInteger itemsDisplayed) {
        itemDisplayedCounter = itemsDisplayed;
    }

    public void setScrubber(SectionScrubber scrubber) {
        this.scrubber = scrubber;
    }

    /**
     * Returns true here. A subclass can override it to stop the display logging in onStateChanged.
     */
    public boolean isDisplayEnabled() {
        return true;
    }

    /**
     * Draws the score for each view. Used for debugging.
     */
    protected void drawScores(Canvas canvas) {
        if (itemViews.isEmpty()) {
            return;
        }
        final int width = canvas.getWidth();
        // Scores are computed for the canvas size minus the action bar height. Orientation is
        // taken from that reduced size.
        final int height = canvas.getHeight() - getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        final boolean isPortrait = height > width;
        int counter = 0;

        // Areas are walked in template order and paired with views by index, stopping after the
        // last view.
        for (SectionPageTemplate$Area area : pageTemplate.getAreas(isPortrait)) {
            if (counter >= itemViews.size()) {
                break;
            }
            // draw the score for each view
            View view = itemViews.get(counter);
            StringBuilder dve = new StringBuilder();
            // dve is passed to computeScore and then drawn after the score, 50 px from the view's
            // left edge at its vertical middle.
            canvas.drawText("Score: " + Group.computeScore(width, height, area, section, items.get(counter), isPortrait, dve) + " why: " + dve.toString(), view.getX() + 50, view.getY() + view.getHeight() / 2, debugPaint);
            counter += 1;
        }
    }

    @Override
    public final void onStateChanged(boolean stable, int index) {
        // log the page view only when the page is "stable".
        // Only log the page once.
        if (stable && index == 0 && isDisplayEnabled() && !group.itemsLogged) {
            // On a computation thread, each item is expanded by ItemSourceMapper, the results are
            // gathered into one list, and ItemDisplayAction logs them.
            Observable.from(items).subscribeOn(rx.schedulers.Schedulers.computation()).flatMap(new ItemSourceMapper(this)).toList().subscribe(new ItemDisplayAction(this));
            // Set right after subscribing, so a later stable callback does not log the same group
            // again.
            group.itemsLogged = true;
        }

        // The pagebox display is logged on every stable callback at index 0, with no logged-once
        // guard.
        if (index == 0 && stable && group.showPagebox && group.pagebox != null) {
            SidebarGroup$RenderHints hints = group.pagebox.getPageboxHints();
            if (hints != null) {
                UsageEvent usage = UsageEvent.create(UsageEvent$EventAction.pagebox_display, UsageEvent$EventCategory.section)
                        .set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid)
                        .set(UsageEvent$CommonEventData.display_style, hints.type)
                        .set(UsageEvent$CommonEventData.page_num, hints.pageIndex)
                        .set(UsageEvent$CommonEventData.type, group.pagebox.usageType);
                if (group.pagebox.items != null) {
                    List<FeedItem> itemList = FlipboardUtil.filterVisibleItems(group.pagebox.items);
                    // The count includes only the pagebox items that filterVisibleItems keeps.
                    usage.set(UsageEvent$CommonEventData.number_items, itemList.size());
                }
                usage.submit();
            }
        }

        ConfigSetting config = FlipboardManager.sharedInstance.getConfigSetting();
        NetworkManager manager = NetworkManager.instance;
        // Detecting a metered network needs API 16. Older devices always use the Wi-Fi window.
        boolean isCellularNetworkMetered = Build.VERSION.SDK_INT >= 16 && manager.connectivityManager.isActiveNetworkMetered();

        // Pages whose index lies within the window preload their items. Example: a window of 2
        // preloads for indexes -2 through 2 once stable.
        int cacheDistance = isCellularNetworkMetered ? config.PreloadItemContentWindowCellular : (int)config.PreloadItemContentWindowWifi;
        if (Math.abs(index) <= cacheDistance && stable) {
            Observable.from(items).subscribeOn(rx.schedulers.Schedulers.computation()).subscribe(ArticlePreloader.sectionItemCallback);
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the observer here stops title updates from reaching a detached page. It is
        // cleared so a later updateHeader creates a new one.
        if (sectionListener != null) {
            section.removeObserver(sectionListener);
            sectionListener = null;
        }
    }

    public final void bindTitleArrow() {
        View titleView = headerView.compositeToolbar.getTitleView();
        if (titleView == null) {
            return;
        }
        ImageView arrowView = (ImageView) titleView.findViewById(R.id.header_drop_arrow);
        if (arrowView == null) {
            return;
        }

        // TitleArrowBinder shows or hides the arrow for each availability value the section emits.
        section.hasSubsectionsObservable()
                .subscribe(new TitleArrowBinder(this, arrowView, titleView));
    }
}
