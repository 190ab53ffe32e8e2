/*
 * Turns a list of content drawer items into ListView rows, picking a row layout from each item's
 * numeric item type: notification, loading, header, account, brick section, guide switcher, search
 * result header, or a default row. getItemViewType maps those item types to view types below
 * VIEW_TYPE_COUNT, and getView must build the same holder class for every item of one view type,
 * because a recycled view's tag is cast back to that holder without a check. The add, insert,
 * remove, replace and loading methods require the main thread and then call notifyDataSetChanged.
 * setItems copies the given list and, when foldersOnly is set, filters it to folders first. A
 * single transient loading row is tracked through loadingItem, which isEnabled also treats as not
 * clickable.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ConfigBrick;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemBase;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.DualBrick;
import flipboard.model.FeedItem;
import flipboard.model.SearchResultHeader;
import flipboard.model.SearchResultHeader$HeaderType;
import flipboard.model.SectionListItem;
import flipboard.model.TripleBrick;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.ViewUtil;
import flipboard.util.FlipboardNavigator;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts from a list of ContentDrawerListItems to a ListView.
 */
public final class ContentDrawerAdapter extends BaseAdapter {
    /**
     * How many different view types we support.
     */
    private static final int VIEW_TYPE_COUNT = 10;
    @SuppressWarnings("unused")
    public static Log log = Log.getLog("contentdrawer");
    /**
     * The row view currently bound to the section whose remoteid is "synthetic/topicPicker".
     * getView sets it, clears it when that same view is rebound to a different brick section, and
     * setItems resets it to null because every row is rebound after a replace.
     */
    public View topicPickerRow;
    protected FlipboardActivity activity;
    protected LayoutInflater inflater;
    /**
     * Read only by setItems, so it affects only later calls. When true, setItems keeps just
     * ConfigFolder items that have a remoteid, or every ConfigFolder when the manager's
     * useBackgroundExecutor flag is set.
     */
    public boolean foldersOnly;
    /** Set by the content drawer activities when the drawer was opened from the discovery screen. */
    public boolean openedFromDiscovery;
    /**
     * Backing list for every position-based method. Within this class the instance is created once
     * and then cleared and refilled, never replaced, so the list returned by getItems stays
     * current.
     */
    protected List<ContentDrawerListItem> items;
    /**
     * Package used by the default row to resolve an item's icon string as the name of a drawable
     * resource.
     */
    protected final String packageName;
    /**
     * Placeholder row added by showLoading. It is non-null while that row is meant to be shown, so
     * repeated showLoading calls add only one row, and isEnabled recognises it by identity.
     */
    protected ContentDrawerListItem loadingItem;

    /**
     * Starts with an empty list, so getCount is 0 until items are added or set. The package name
     * is read from the shared manager's application context, so FlipboardManager.sharedInstance
     * must already exist.
     */
    public ContentDrawerAdapter(FlipboardActivity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = null;
        this.items = new ArrayList<ContentDrawerListItem>();
        packageName = FlipboardManager.sharedInstance.appContext.getPackageName();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Backed by ArrayList.get, so a position outside 0..size-1 throws IndexOutOfBoundsException,
     * unlike getItemViewType, getView and isEnabled, which guard the range.
     */
    public ContentDrawerListItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The position serves as the id. Since hasStableIds returns false, the ListView does not carry
     * ids across data changes, so ids shifting after an insert or remove is harmless.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<ContentDrawerListItem> getItems() {
        return items;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    /**
     * getItemViewType returns only 0 to 6, 8 and 9, which are all below this count, as ListView
     * requires for its recycling buckets.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Example mapping: item type 2 gives 1, type 14 with a Top header gives 8 and any other header
     * gives 9, and type 4 gives 3 only when the section has a brick. A brick section without a
     * brick, and every unlisted type, shares view type 0 with the default row, which matches
     * getView sending those items to its final default branch.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = 0;

        // Positions outside the list fall back to view type 0 instead of throwing.
        if (position < items.size() && !items.isEmpty()) {
            ContentDrawerListItem item = items.get(position);
            int modelItemType = item.getItemType();
            if (modelItemType == 2) { // account
                itemType = 1;
            } else if (modelItemType == 1) { // header
                itemType = 2;
            } else if (modelItemType == 4) { // brick section
                // This brick check must stay in step with the brick-section condition in getView,
                // or a bricks row could be recycled into a default row and its tag cast to the
                // wrong holder.
                if (((ConfigSection) item).brick != null) {
                    itemType = 3;
                }
            } else if (modelItemType == 10) { // guide switcher
                itemType = 4;
            } else if (modelItemType == 11) { // notification
                itemType = 5;
            } else if (modelItemType == 12) { // loading
                itemType = 6;
            } else if (modelItemType == 14) { // search result header
                itemType = ((SearchResultHeader)item).type == SearchResultHeader$HeaderType.Top ? 8 : 9;
            }
        }

        return itemType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each branch reuses convertView and its tag holder when one is given, and otherwise
        // inflates its layout and creates a new holder. ListView passes only views of the same
        // view type, so the unchecked tag casts are valid only while this branch order agrees with
        // getItemViewType.
        View view = convertView;

        // For a position outside the list, convertView is returned unchanged and may be null.
        if (position < items.size() && !items.isEmpty()) {
            ContentDrawerListItem item = items.get(position);
            if (item.getItemType() == 11) { // notification
                FeedItem notificationItem = (FeedItem)item;
                ImageViewHolder holder;
                // Unlike the other branches, this one also requires a tag before reuse. Both
                // images are reset before the new item is bound.
                if (view != null && view.getTag() != null) {
                    holder = (ImageViewHolder) view.getTag();
                    holder.leftImage.reset();
                    holder.rightImage.reset();
                } else {
                    view = inflater.inflate(R.layout.content_drawer_row_notification, parent, false);
                    holder = new ImageViewHolder();
                    holder.leftImage = (FLImageView)view.findViewById(R.id.listview_author_avatar);
                    holder.topLabel = (TextDisplay)view.findViewById(R.id.notification_text);
                    holder.bottomLabel = (TextDisplay)view.findViewById(R.id.date_text);
                    holder.rightImage = (FLImageView)view.findViewById(R.id.listview_item_image);
                    view.setTag(holder);
                }

                // The right image comes from the first referred-by item and stays visible only
                // when that item yields a non-null URL, so the visibility set just below can still
                // be switched to GONE. The left image is set only when the notification has an
                // author image.
                String imageUrl = null;
                if (notificationItem.authorImage != null) {
                    holder.leftImage.setImage(notificationItem.authorImage);
                }
                holder.topLabel.setText(notificationItem.text);
                // dateCreated is scaled by 1000L to the milliseconds formatShortAge takes, e.g.
                // 1,500 seconds becomes 1,500,000 ms. The long literal keeps the multiplication in
                // long arithmetic.
                holder.bottomLabel.setText(TimeFormatter.formatShortAge(activity, notificationItem.dateCreated * 1000L));
                if (notificationItem.referredByItems != null && !notificationItem.referredByItems.isEmpty()) {
                    holder.rightImage.setVisibility(View.VISIBLE);
                    imageUrl = notificationItem.referredByItems.get(0).getImageUrl();
                }

                if (imageUrl != null) {
                    holder.rightImage.setVisibility(View.VISIBLE);
                    holder.rightImage.setImage(imageUrl);
                } else {
                    holder.rightImage.setVisibility(View.GONE);
                }
            } else if (item.getItemType() == 12) { // loading
                // The loading layout is bound to nothing, so a recycled loading row is returned as
                // it is.
                if (view == null) {
                    view = inflater.inflate(R.layout.content_drawer_row_loading, parent, false);
                }
            } else if (item.getItemType() == 1) { // header
                SectionViewHolder holder;
                if (view != null) {
                    holder = (SectionViewHolder) view.getTag();
                } else {
                    view = inflater.inflate(R.layout.content_drawer_row_header, parent, false);
                    holder = new SectionViewHolder();
                    holder.contentView = (TextDisplay)view.findViewById(R.id.title);
                    view.setTag(holder);
                }
                String category = ((ContentDrawerListItemHeader) item).category;
                holder.contentView.setVisibility(View.VISIBLE);

                // A header whose category equals the add-more-favorites title shows the user's own
                // flipboard account name instead of its title, or the screen name when the name is
                // empty. Without that account the label is hidden. The label is made visible first,
                // so a view recycled for another header shows its title again.
                if (category != null && category.equalsIgnoreCase(activity.getResources().getString(R.string.add_more_favorites_title))) {
                    User user = FlipboardManager.sharedInstance.currentUser;
                    if (user.hasAccount("flipboard")) {
                        Account account = user.getAccount("flipboard");
                        String displayName = account.getName();
                        if (TextUtils.isEmpty(displayName)) {
                            displayName = account.userService.screenname;
                        }

                        holder.contentView.setText(displayName);
                    } else {
                        holder.contentView.setVisibility(View.GONE);
                    }
                } else
                    holder.contentView.setText(((ContentDrawerListItemHeader) item).title);
            } else if (item.getItemType() == 2) { // account
                // Account rows reuse CoverViewHolder but fill only the icon, title, footer and
                // container. The icon is given a fixed square size by changing its existing layout
                // params in place.
                CoverViewHolder holder;
                if (view != null) {
                    holder = (CoverViewHolder) view.getTag();
                    holder.coverImage.reset();
                } else {
                    view = inflater.inflate(R.layout.content_drawer_row_account, parent, false);
                    holder = new CoverViewHolder();
                    view.setTag(holder);
                    holder.coverImage = (FLImageView) view.findViewById(R.id.listview_icon);
                    holder.titleLabel = (TextDisplay) view.findViewById(R.id.toptext);
                    holder.footerLabel = (TextDisplay) view.findViewById(R.id.bottomtext);
                    holder.container = (ViewGroup) view.findViewById(R.id.content_drawer_row_root);
                }
                FLImageView coverImage = holder.coverImage;
                coverImage.setAlign(FLImageView$Align.FILL);
                ViewUtil.setVisibility(coverImage, View.VISIBLE);
                item.getIcon();
                coverImage.setImage(item.getIcon());
                ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.content_drawer_flaccount_icon_size);
                layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.content_drawer_flaccount_icon_size);
                holder.titleLabel.setText(item.getName());
                holder.footerLabel.setText(item.getDescription());
            } else if (item.getItemType() == 4 && ((ConfigSection) item).brick != null) { // brick section
                TemplateViewHolder holder;
                if (view != null) {
                    holder = (TemplateViewHolder) view.getTag();
                } else {
                    view = inflater.inflate(R.layout.content_drawer_row_bricks, parent, false);
                    holder = new TemplateViewHolder();
                    view.setTag(holder);

                    // The bricks layout has three tiles. Holder fields map to them by tile:
                    // avatarImage, titleText, timeText, separatorView and tintView are the first;
                    // mainImage, subtitleText, sourceText, shadowView and borderView the second;
                    // thumbImage, bodyText, countText, overlayView and badgeView the third.
                    // footerLayout is the image container whose horizontal padding is taken off
                    // the row width.
                    holder.avatarImage = (FLImageView) view.findViewById(R.id.firstSectionTile).findViewById(R.id.brickImage);
                    holder.mainImage = (FLImageView) view.findViewById(R.id.secondSectionTile).findViewById(R.id.brickImage);
                    holder.thumbImage = (FLImageView) view.findViewById(R.id.thirdSectionTile).findViewById(R.id.brickImage);
                    holder.titleText = (FLStaticTextView) view.findViewById(R.id.firstSectionTile).findViewById(R.id.brickTitle);
                    holder.subtitleText = (FLStaticTextView) view.findViewById(R.id.secondSectionTile).findViewById(R.id.brickTitle);
                    holder.bodyText = (FLStaticTextView) view.findViewById(R.id.thirdSectionTile).findViewById(R.id.brickTitle);
                    holder.timeText = (FLStaticTextView) view.findViewById(R.id.firstSectionTile).findViewById(R.id.brickAuthor);
                    holder.sourceText = (FLStaticTextView) view.findViewById(R.id.secondSectionTile).findViewById(R.id.brickAuthor);
                    holder.countText = (FLStaticTextView) view.findViewById(R.id.thirdSectionTile).findViewById(R.id.brickAuthor);
                    holder.footerLayout = (LinearLayout) view.findViewById(R.id.brickImageContainer);
                    holder.topLayout = (RelativeLayout) view.findViewById(R.id.secondSectionTile);
                    holder.bottomLayout = (RelativeLayout) view.findViewById(R.id.thirdSectionTile);

                    holder.avatarImage.setAlign(FLImageView$Align.FILL);
                    holder.mainImage.setAlign(FLImageView$Align.FILL);
                    holder.thumbImage.setAlign(FLImageView$Align.FILL);

                    holder.dividerView = view.findViewById(R.id.subhead_divider);
                    holder.labelText = (FLLabelTextView)view.findViewById(R.id.subhead);
                    holder.separatorView = view.findViewById(R.id.firstSectionTile).findViewById(R.id.brick_gradient);
                    holder.shadowView = view.findViewById(R.id.secondSectionTile).findViewById(R.id.brick_gradient);
                    holder.overlayView = view.findViewById(R.id.thirdSectionTile).findViewById(R.id.brick_gradient);
                    holder.tintView = view.findViewById(R.id.firstSectionTile).findViewById(R.id.selector_click_layer);
                    holder.borderView = view.findViewById(R.id.secondSectionTile).findViewById(R.id.selector_click_layer);
                    holder.badgeView = view.findViewById(R.id.thirdSectionTile).findViewById(R.id.selector_click_layer);
                }

                // Records which row shows the topic picker. The else branch drops the reference
                // when the recorded view is recycled for another section, so it never points at a
                // row showing something else.
                ConfigSection sectionItem = (ConfigSection)item;
                if ("synthetic/topicPicker".equals(sectionItem.remoteid)) {
                    topicPickerRow = view;
                } else if (view == topicPickerRow) {
                    topicPickerRow = null;
                }

                // The subhead label and its divider are shown or hidden together, depending only
                // on whether the subhead is non-empty.
                if (!TextUtils.isEmpty(sectionItem.subhead)) {
                    holder.labelText.setText(sectionItem.subhead);
                    holder.labelText.setVisibility(View.VISIBLE);
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                    holder.labelText.setVisibility(View.GONE);
                }

                // set up bricks

                holder.avatarImage.reset();
                // The first tile always shows the section's own brick image. The second and third
                // tiles are filled below only for dual and triple bricks.
                holder.avatarImage.setImage(sectionItem.brick.getImageURL());

                // The first tile's byline is empty when the brick hides the author, or when the
                // section has no author or author display name. Its title is empty when the brick
                // hides the title. This follows the same rules as getAuthorByline and
                // getBrickTitle for the other tiles.
                boolean hasContent = false;

                // time/author text
                holder.timeText.setText(sectionItem.brick != null && !sectionItem.brick.showAuthor || sectionItem.author == null || sectionItem.author.authorDisplayName == null? "" : Format.format(
                        activity.getResources().getString(R.string.toc_magazine_byline),
                        sectionItem.author.authorDisplayName));

                // title text
                holder.titleText.setText(sectionItem.brick != null && !sectionItem.brick.showTitle ? "" : sectionItem.title);

                // The first tile's gradient is shown only when its brick shows an author or a
                // title, so plain image tiles have no gradient.
                hasContent = (sectionItem.brick.showAuthor) || (sectionItem.brick.showTitle);

                ViewUtil.setVisibility(holder.separatorView, hasContent ? View.VISIBLE : View.GONE);

                // Scales the brick to the row's inner width while keeping its aspect ratio.
                // Example: a parent 1080 wide with paddings of 24 and 24 gives cardWidth 1032, and
                // a 500x250 brick gives scale 2.064, so the image is 1032x516. The step is skipped
                // before the list has a width, and for a zero brick width, which would divide by
                // zero. In that case the image keeps its current layout params.
                if (parent.getWidth() > 0 && sectionItem.brick.width > 0) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.avatarImage.getLayoutParams();

                    float widthPaddings = holder.footerLayout.getPaddingLeft() + holder.footerLayout.getPaddingRight();

                    float cardWidth = parent.getWidth() - widthPaddings;
                    float bitmapWidth = sectionItem.brick.width;
                    float bitmapHeight = sectionItem.brick.height;

                    float scale = cardWidth / bitmapWidth;
                    float imageWidth = bitmapWidth * scale;
                    float imageHeight = bitmapHeight * scale;

                    if (lp == null) {
                        lp = new RelativeLayout.LayoutParams(Math.round(imageWidth), Math.round(imageHeight));
                    } else {
                        lp.width = Math.round(imageWidth);
                        lp.height = Math.round(imageHeight);
                    }
                    holder.avatarImage.setLayoutParams(lp);
                    // The first tile's click layer is tagged with this row's item. The second and
                    // third layers get their brick sections as tags below.
                    holder.tintView.setTag(item);

                }

                // A dual brick halves the first tile's size computed above and gives the second
                // tile the same half size. For example, 1032x516 becomes 516x258 for each. The
                // resize is skipped unless both dimensions are positive. The third tile is hidden.
                if (sectionItem.brick.isDualBrick()) {
                    DualBrick brick = (DualBrick)sectionItem.brick;
                    if (brick.childBrick != null) {
                        ViewGroup.LayoutParams avatarLayout = holder.avatarImage.getLayoutParams();

                        int primaryWidth = avatarLayout.width;
                        int primaryHeight = avatarLayout.height;
                        if (primaryWidth > 0 && primaryHeight > 0) {
                            avatarLayout.width = primaryWidth / 2;
                            avatarLayout.height = primaryHeight / 2;

                            Integer left = holder.mainImage.getPaddingLeft();

                            holder.mainImage.getLayoutParams().width = primaryWidth / 2;
                            holder.mainImage.getLayoutParams().height = primaryHeight / 2;
                        }
                        holder.mainImage.reset();
                        holder.mainImage.setImage(brick.childBrick.getImageURL());
                        ViewUtil.setVisibility(holder.topLayout, View.VISIBLE);
                        ViewUtil.setVisibility(holder.bottomLayout, View.GONE);
                        holder.sourceText.setText(getAuthorByline(brick.childBrick));
                        // title text;
                        holder.subtitleText.setText(getBrickTitle(brick.childBrick));

                        hasContent = (brick.childBrick.showAuthor) || (brick.childBrick.showTitle);
                        ViewUtil.setVisibility(holder.shadowView, hasContent ? View.VISIBLE : View.GONE);

                        holder.borderView.setTag(brick.childBrick.section);
                    } else {
                        ViewUtil.setVisibility(holder.topLayout, View.GONE);
                        ViewUtil.setVisibility(holder.bottomLayout, View.GONE);
                    }
                } else if (sectionItem.brick.isTripleBrick()) {
                    // Triple-brick rows have their row-level click listener cleared.
                    view.setOnClickListener(null);
                    ViewGroup.LayoutParams availableSpace = holder.avatarImage.getLayoutParams();

                    int primaryWidth = availableSpace.width;
                    int primaryHeight = availableSpace.height;
                    //setup resize of the brick
                    if (primaryWidth > 0 && primaryHeight > 0) {
                        availableSpace.width = primaryWidth / 3;
                        availableSpace.height = (primaryHeight / 3) - activity.getResources().getDimensionPixelSize(R.dimen.header_title_minimum);
                        holder.thumbImage.getLayoutParams().width = holder.mainImage.getLayoutParams().width = holder.avatarImage.getLayoutParams().width;
                        holder.thumbImage.getLayoutParams().height = holder.mainImage.getLayoutParams().height = holder.avatarImage.getLayoutParams().height;
                    }

                    TripleBrick brick = (TripleBrick)sectionItem.brick;
                    // With both extra columns, all three tiles are shown. With only the second
                    // column, the third tile is INVISIBLE, so it keeps its space without drawing.
                    // With no second column, both extra tiles are INVISIBLE, even if a third
                    // column exists.
                    if (brick.secondColumn != null && brick.thirdColumn != null) {
                        holder.mainImage.reset();
                        holder.mainImage.setImage(brick.secondColumn.getImageURL());
                        holder.thumbImage.reset();
                        holder.thumbImage.setImage(brick.thirdColumn.getImageURL());

                        ViewUtil.setVisibility(holder.mainImage, View.VISIBLE);
                        ViewUtil.setVisibility(holder.thumbImage, View.VISIBLE);
                        ViewUtil.setVisibility(holder.topLayout, View.VISIBLE);
                        ViewUtil.setVisibility(holder.bottomLayout, View.VISIBLE);

                        holder.sourceText.setText(getAuthorByline(brick.secondColumn));
                        // title text;
                        holder.subtitleText.setText(getBrickTitle(brick.secondColumn));
                        holder.countText.setText(getAuthorByline(brick.thirdColumn));
                        // title text;
                        holder.bodyText.setText(getBrickTitle(brick.thirdColumn));

                        hasContent = (brick.secondColumn.showAuthor) || (brick.secondColumn.showTitle);
                        ViewUtil.setVisibility(holder.shadowView, hasContent ? View.VISIBLE : View.GONE);

                        hasContent = (brick.thirdColumn.showAuthor) || (brick.thirdColumn.showTitle);
                        ViewUtil.setVisibility(holder.overlayView, hasContent ? View.VISIBLE : View.GONE);

                        holder.borderView.setTag(brick.secondColumn.section);
                        holder.badgeView.setTag(brick.thirdColumn.section);

                    } else if (brick.secondColumn != null) {
                        holder.mainImage.reset();
                        holder.mainImage.setImage(brick.secondColumn.getImageURL());
                        ViewUtil.setVisibility(holder.mainImage, View.VISIBLE);
                        ViewUtil.setVisibility(holder.thumbImage, View.INVISIBLE);
                        ViewUtil.setVisibility(holder.topLayout, View.VISIBLE);
                        ViewUtil.setVisibility(holder.bottomLayout, View.INVISIBLE);

                        holder.sourceText.setText(getAuthorByline(brick.secondColumn));
                        // title text;
                        holder.subtitleText.setText(getBrickTitle(brick.secondColumn));

                        hasContent = (brick.secondColumn.showAuthor) || (brick.secondColumn.showTitle);
                        ViewUtil.setVisibility(holder.shadowView, hasContent ? View.VISIBLE : View.GONE);

                        holder.borderView.setTag(brick.secondColumn.section);
                    } else {
                        holder.mainImage.reset();
                        holder.thumbImage.reset();
                        ViewUtil.setVisibility(holder.mainImage, View.INVISIBLE);
                        ViewUtil.setVisibility(holder.thumbImage, View.INVISIBLE);
                        ViewUtil.setVisibility(holder.topLayout, View.INVISIBLE);
                        ViewUtil.setVisibility(holder.bottomLayout, View.INVISIBLE);
                    }
                } else {
                    // A plain single brick uses only the first tile, so the other two are removed
                    // from layout.
                    ViewUtil.setVisibility(holder.topLayout, View.GONE);
                    ViewUtil.setVisibility(holder.bottomLayout, View.GONE);
                }

            } else if (item.getItemType() == 10) { // guide switcher
                CoverViewHolder holder;

                if (view != null) {
                    holder = (CoverViewHolder) view.getTag();
                }

                // A recycled guide-switcher view is reused only if its container has already been
                // laid out with a width. Otherwise a fresh row and holder replace it.
                if (view != null && ((CoverViewHolder)view.getTag()).container.getWidth() > 0) {
                    holder = (CoverViewHolder) view.getTag();
                } else {
                    view = inflater.inflate(R.layout.content_drawer_row_guideswitcher, parent, false);
                    holder = new CoverViewHolder();
                    view.setTag(holder);
                    holder.titleLabel = (TextDisplay) view.findViewById(R.id.toptext);
                    holder.footerLabel = (TextDisplay) view.findViewById(R.id.bottomtext);
                    holder.container = (ViewGroup) view.findViewById(R.id.root_container);
                }

                holder.titleLabel.setText(item.getTitle());
                holder.footerLabel.setText(item.getDescription());

                // Each bind attaches a new listener. It opens settings at the international
                // content guides preference with request code 3 and plays the slide-in transition.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivityForResult(FlipboardNavigator.createSettingsIntent(activity, 0, "pref_international_content_guides"), 3);
                        activity.overridePendingTransition(R.anim.slide_in_from_end, R.anim.stack_push);
                    }
                });

                Integer width = parent.getWidth();
                Integer cacheWidth = holder.container.getWidth();

                // A freshly inflated container has width 0, so once the list has a width, this
                // gives the container a full-width, wrap-content list layout and asks for a new
                // layout pass.
                if (parent.getWidth() > 0 && holder.container.getWidth() == 0) {
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.container.setLayoutParams(params);
                    holder.container.requestLayout();
                }

            } else if (item.getItemType() == 14) { // search result header
                SearchResultHeader header = (SearchResultHeader) item;

                // Top search headers use their own layout with the service icon. Every other
                // search header reuses the plain header layout.
                if (header.type == SearchResultHeader$HeaderType.Top) {
                    SimpleViewHolder holder;
                    if (view != null) {
                        holder = (SimpleViewHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.content_drawer_row_search_header, parent, false);
                        holder = new SimpleViewHolder();
                        holder.iconImage = (FLImageView) view.findViewById(R.id.icon);
                        holder.textLabel = (TextDisplay) view.findViewById(R.id.title);
                        view.setTag(holder);
                    }
                    holder.textLabel.setText(header.title);

                    // The icon comes from the config of the header's service and is hidden when
                    // there is no such config or the config has no icon.
                    ConfigService configService = FlipboardManager.sharedInstance.getConfigService(header.service);
                    if (configService != null && configService.getIcon() != null) {
                        holder.iconImage.setImage(configService.getIcon());
                        holder.iconImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconImage.setVisibility(View.GONE);
                    }
                } else {
                    ContentViewHolder holder;
                    if (view != null) {
                        holder = (ContentViewHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.content_drawer_row_header, parent, false);
                        holder = new ContentViewHolder();
                        holder.contentView = (TextDisplay) view.findViewById(R.id.title);
                        view.setTag(holder);
                    }
                    // Strips the category prefix and surrounding space. For example, the title
                    // "Sports: Football" with categoryList "Sports:" shows "Football". A title
                    // without that prefix is shown unchanged.
                    String cleanTitle = header.title;
                    // remove category prefix from header title
                    if (cleanTitle.startsWith(header.categoryList)) {
                        int categoryListLength = header.categoryList.length();
                        cleanTitle = cleanTitle.substring(categoryListLength).trim();
                    }
                    holder.contentView.setText(cleanTitle);
                }

            } else {
                // Default row for every remaining item type, including brick sections that have no
                // brick.
                CoverViewHolder holder;
                if (view != null) {
                    holder = (CoverViewHolder) view.getTag();
                    holder.coverImage.reset();
                } else {
                    view = inflater.inflate(R.layout.content_drawer_row_default, parent, false);
                    holder = new CoverViewHolder();
                    view.setTag(holder);
                    holder.titleLabel = (TextDisplay) view.findViewById(R.id.toptext);
                    holder.subtitleLabel = (TextDisplay) view.findViewById(R.id.toptext_suffix);
                    holder.footerLabel = (TextDisplay) view.findViewById(R.id.bottomtext);
                    holder.thumbImage = (FLImageView) view.findViewById(R.id.verified_image);
                    holder.coverImage = (FLImageView) view.findViewById(R.id.listview_icon);
                    holder.actionLabel = (TextDisplay) view.findViewById(R.id.unreadCount);
                    holder.container = (ViewGroup) view.findViewById(R.id.content_drawer_row_root);
                }

                TextDisplay titleLabel = holder.titleLabel;
                TextDisplay footerLabel = holder.footerLabel;
                FLImageView coverImage = holder.coverImage;

                coverImage.setAlign(FLImageView$Align.FILL);

                if (titleLabel != null) {
                    titleLabel.setText(item.getName());
                    // Disabled items are drawn with the grey subtitle colour instead of the normal
                    // title colour.
                    titleLabel.setTextColor(activity.getResources().getColor(item.isDisabled() ? R.color.content_drawer_subtitle_grey : R.color.content_drawer_title));
                }
                if (footerLabel != null) {
                    if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                        FlipboardUtil.setVisibility(footerLabel, View.VISIBLE);
                        footerLabel.setText(item.getDescription());
                    } else {
                        FlipboardUtil.setVisibility(footerLabel, View.GONE);
                    }
                }

                // The icon string is tried first as the name of a drawable in this package;
                // getIdentifier returns 0 when there is none. Failing that, a string starting with
                // "http" is loaded as an image URL with the item's clipRound setting. Any other
                // string hides the image.
                if (coverImage != null && item.getIcon() != null) {
                    ViewUtil.setVisibility(coverImage, View.VISIBLE);
                    int imageRes = activity.getResources().getIdentifier(item.getIcon(), "drawable", packageName);
                    if (imageRes != 0) {
                        coverImage.setBitmap(imageRes);
                    } else {
                        String icon = item.getIcon();
                        if (icon != null) {
                            if (icon.startsWith("http")) {
                                coverImage.setImage(icon);
                                coverImage.setClipRound(((ContentDrawerListItemBase) item).clipRound);
                            } else {
                                coverImage.reset();
                                coverImage.setVisibility(View.GONE);
                            }
                        } else  if (item instanceof ConfigSection) {
                            ConfigSection section = (ConfigSection) item;
                            if (section.remoteid != null) {
                                coverImage.setImage(FlipboardManager.sharedInstance.getConfigService(String.valueOf(section.remoteid)).getIcon());
                            } else {
                                coverImage.reset();
                                coverImage.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Rows with an icon get a fixed row_icon_size square, set by changing the
                    // existing layout params in place.
                    ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                    layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                    layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                } else {
                    ViewUtil.setVisibility(coverImage, View.GONE);
                }

                TextDisplay subtitleLabel = holder.subtitleLabel;
                if (subtitleLabel != null) {
                    String titleSuffix = item.getTitleSuffix();
                    if (titleSuffix != null) {
                        subtitleLabel.setText(titleSuffix);
                    } else {
                        subtitleLabel.setText(null);
                    }
                }

                // The lookup key is the text form of the item's service, so a null service is
                // looked up as "null". This config decides both the verified badge image and
                // whether unread counts are shown.
                ConfigService configService = FlipboardManager.sharedInstance.getConfigService(String.valueOf(item.getService()));
                FLImageView verifiedLabel = holder.thumbImage;
                if (verifiedLabel != null) {
                    if (item.isVerified() && item.getService() != null) {
                        verifiedLabel.setImage(configService.getVerifiedImageURLOrDefault());
                        ViewUtil.setVisibility(verifiedLabel, View.VISIBLE);
                    } else {
                        ViewUtil.setVisibility(verifiedLabel, View.GONE);
                    }
                }

                TextDisplay unreadLabel = holder.actionLabel;
                if (configService.supportsUnreadCounts) {
                    if (item.getUnreadCount() > 0) {
                        // Counts of 1000 or more are capped as text. For example, 1500 shows
                        // "999+" and 999 shows "999". A count of zero or less hides the badge.
                        String countText = item.getUnreadCount() >= 1000 ? "999+" : Integer.toString(item.getUnreadCount());
                        unreadLabel.setText(countText);
                        FlipboardUtil.setVisibility(unreadLabel, View.VISIBLE);
                    } else {
                        FlipboardUtil.setVisibility(unreadLabel, View.GONE);
                    }
                } else {
                    FlipboardUtil.setVisibility(unreadLabel, View.GONE);
                }
                // Runs last, so an item that hides its image overrides any icon visibility set
                // above.
                if (item.hideImageURL()) {
                    ViewUtil.setVisibility(coverImage, View.GONE);
                }

            }

            // Visibility is set on every bind because rows are recycled. An invisible item keeps
            // its row's space but draws nothing.
            if (item.isInvisible()) {
                ViewUtil.setVisibility(view, View.INVISIBLE);
            } else {
                ViewUtil.setVisibility(view, View.VISIBLE);
            }

        }

        return view;
    }

    /**
     * Builds the magazine byline from the brick section's author display name only when the brick
     * shows its author and section, author and display name are all present. Otherwise it returns
     * an empty string so the tile's text is cleared.
     */
    private String getAuthorByline(ConfigBrick brick) {
        return (brick.showAuthor && brick.section != null && brick.section.author != null && brick.section.author.authorDisplayName != null) ?
                Format.format(activity.getResources().getString(R.string.toc_magazine_byline), brick.section.author.authorDisplayName) : "";
    }

    /**
     * Returns the section's title when the brick shows titles and has a section, and an empty
     * string otherwise.
     */
    private static String getBrickTitle(ConfigBrick brick) {
        return (brick.showTitle && brick.section != null) ? brick.section.title : "";
    }

    /**
     * Appends one loading row at the end. While loadingItem is set, later calls do nothing.
     */
    public void showLoading() {
        checkUiThread();
        if (loadingItem == null) {
            loadingItem = new SectionListItem();
            loadingItem.setTitle(activity.getString(R.string.loading));
            items.add(loadingItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the loading row by equality and clears the reference, so the next showLoading can
     * add a row again. Does nothing when no row is tracked.
     */
    public void hideLoading() {
        checkUiThread();
        if (loadingItem != null) {
            items.remove(loadingItem);
            loadingItem = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Headers (type 1), search result headers (type 14), the loading row and out-of-range
     * positions are not clickable. Every other item is.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean result = false;
        if (position < items.size() && !items.isEmpty()) {
            ContentDrawerListItem item = items.get(position);
            // disabled on headers
            result = false;

            if (item == loadingItem) {
                result = false;
            } else {
                if (item.getItemType() != 1) {
                    result = true;
                }
                if (result && item.getItemType() == 14) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Appends to the end of the list and refreshes the list view.
     */
    public void addItem(ContentDrawerListItem item) {
        checkUiThread();
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first item equal to the given one and returns its former index, or -1 when it
     * was absent. The list view is refreshed only when something was removed.
     */
    public int removeItem(ContentDrawerListItem item) {
        checkUiThread();
        int i = items.indexOf(item);
        if (i >= 0) {
            items.remove(i);
            notifyDataSetChanged();
        }
        return i;
    }

    /**
     * The index must be between 0 and the current size. ArrayList.add throws
     * IndexOutOfBoundsException otherwise.
     */
    public void insertItem(int index, ContentDrawerListItem item) {
        checkUiThread();
        items.add(index, item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place after copying, so later changes to the caller's list do not
     * reach the adapter, though the item objects are shared. Folder filter example: folders A
     * (remoteid set) and B (no remoteid) plus a section, with useBackgroundExecutor false, leave
     * only A. A null list is logged and ignored. A loading row present before is dropped, but
     * loadingItem keeps its reference, so hideLoading must run before showLoading can add a row
     * again.
     */
    public void setItems(List<ContentDrawerListItem> items) {
        checkUiThread();
        if (items != null) {
            if (foldersOnly) {
                List<ContentDrawerListItem> itemsCopy = new ArrayList<ContentDrawerListItem>(items);
                items = new ArrayList<ContentDrawerListItem>();
                for (ContentDrawerListItem item : itemsCopy) {
                    if (item instanceof ConfigFolder) {
                        ConfigFolder folder = (ConfigFolder) item;

                        if (folder.remoteid != null || FlipboardManager.sharedInstance.useBackgroundExecutor) {
                            items.add(item);
                        }
                    }
                }
            }
            items = new ArrayList<ContentDrawerListItem>(items);
            this.items.clear();
            this.items.addAll(items);
            topicPickerRow = null;
            notifyDataSetChanged();
        } else {
            Log.mainLog.warn("Tried to setItems to a null list in content drawer, ignoring");
        }
    }

    /**
     * Throws unless called on the main looper's thread. This keeps list changes and their
     * notifications on the thread the ListView reads the adapter from.
     */
    private static void checkUiThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("Only the UI thread is allowed to do this");
        }
    }


}
