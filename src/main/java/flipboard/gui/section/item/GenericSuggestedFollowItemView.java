/*
 * Shows a pagebox of follow suggestions, either users or topics, with a header, a background image
 * and a swipeable list. bindSection must supply the section before setPagebox runs, because
 * setPagebox reads it. setPagebox builds one FeedSectionLink per visible item, inflates rows only
 * for as many as fit the screen, and appends a "find more" row. Swiping or following a row fades
 * it back in, refilled with the next unshown link until none remain; after that, rows are hidden
 * and draw paints fewer dividers. While attached, the view observes the current user and folds
 * follow changes into sectionLinks.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.item.PageboxDetailItem;
import flipboard.gui.swipe.SwipeListener;
import flipboard.gui.swipe.SwipeableLinearLayout;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenericSuggestedFollowItemView extends FrameLayout implements PageboxDetailItem, ResultCallback2, MessageListener {
    /**
     * The listener most recently created for a row. The follow-button handler calls it to run the
     * same refill-or-hide path as a swipe.
     */
    SwipeListener swipeListener;
    @Bind(R.id.suggested_users_list)
    protected SwipeableLinearLayout suggestedUserList;
    @Bind(R.id.suggested_follow_title)
    protected FLTextView headerTitle;
    @Bind(R.id.background_image)
    protected FLImageView backgroundImage;
    @Bind(R.id.row_container)
    protected LinearLayout rowContainer;
    /**
     * Pagebox hints. logPageboxTap reads type and pageIndex from them, so setPagebox must have run
     * before any tap is logged.
     */
    SidebarGroup$RenderHints renderHints;
    String pageboxType;
    /**
     * Number of rows hidden after the suggestions ran out; draw paints dividers for maxVisibleRows
     * minus this count.
     */
    int animatedCount;
    private FeedItem feedItem;
    private Paint dividerPaint;
    /**
     * Number of rows inflated at once. setPagebox recomputes it from the screen height and caps it
     * at the item count.
     */
    private int maxVisibleRows = 5;
    protected ArrayList<FeedSectionLink> sectionLinks = new ArrayList<FeedSectionLink>();
    /**
     * Position in sectionLinks of the next link to show when a row is refilled. It starts just
     * past the inflated rows.
     */
    int nextRowIndex = maxVisibleRows;
    Section section;
    /**
     * True when the first visible item has feed type "topic". It switches the row backgrounds, the
     * divider inset, and the find-more text and destination.
     */
    boolean isTopicMode;

    /**
     * Builds a pagebox_tap event in the section category with the section id, display style,
     * pagebox type, link count, page index, target id and action, then submits it. It needs
     * section and renderHints to be set, which bindSection and setPagebox do.
     */
    static void logPageboxTap(GenericSuggestedFollowItemView view, String targetId, UsageEvent$EventAction method) {
        UsageEvent usageEvent = UsageEvent.create(UsageEvent$EventAction.pagebox_tap, UsageEvent$EventCategory.section)
                .set(UsageEvent$CommonEventData.section_id, view.section.tocSection.remoteid)
                .set(UsageEvent$CommonEventData.display_style, view.renderHints.type)
                .set(UsageEvent$CommonEventData.type, view.pageboxType)
                .set(UsageEvent$CommonEventData.number_items, view.sectionLinks.size())
                .set(UsageEvent$CommonEventData.page_num, view.renderHints.pageIndex)
                .set(UsageEvent$CommonEventData.target_id, targetId)
                .set(UsageEvent$CommonEventData.method, method);
        usageEvent.submit();
    }

    @Override
    public void notifyFailure(String message) {

    }

    @Override
    public void notifySuccess(Object result) {
    }

    @Override
    public final void onMessage(Object source, Object messageType, final Object messageValue) {
        // The cast expects every message from the user observer to be a User$Message. Only
        // FOLLOWING_CHANGED is handled, and the update is posted to the UI thread because it
        // changes views.
        if (((User$Message) messageType).equals(User$Message.FOLLOWING_CHANGED)) {
            FlipboardManager.sharedInstance.runOnUiThread(new GenericSuggestedFollowItemView$6(this, messageValue));
        }
    }

    public GenericSuggestedFollowItemView(Context context) {
        super(context);
    }

    public GenericSuggestedFollowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding first fills the @Bind fields that setPagebox, getRowView and draw depend on.
        ButterKnife.bind(this);
        dividerPaint = new Paint();
        dividerPaint.setColor(getResources().getColor(R.color.divider_light));
        dividerPaint.setStyle(Paint.Style.FILL);
        // One density-independent pixel wide, e.g. 3 px on a screen with density 3.
        dividerPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        // A ViewGroup skips its own drawing by default; clearing that flag makes draw run, so the
        // dividers appear.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The list is taken to sit at the bottom of this view, so its top is the view height minus
        // its measured height, e.g. 1000 - 600 = 400.
        int rowTop = (getHeight() - suggestedUserList.getMeasuredHeight());
        int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        // For users, dividers start past the avatar column, at two item spaces plus the avatar
        // size; for topics, they start after one item space. Both run to the right edge.
        int x = isTopicMode ? itemSpace : itemSpace * 2 + getResources().getDimensionPixelSize(R.dimen.recommended_user_avatar_size);
        // Only the first children are visible rows, because hidden rows are moved behind them.
        // Each divider sits at a row's bottom, raised by the bottom padding; e.g. rows 120 tall
        // starting at 400 give lines at 520, 640 and so on.
        for (int i = 0; i < maxVisibleRows - animatedCount; i++) {
            final int rowBottom = rowTop + suggestedUserList.getChildAt(i).getMeasuredHeight();
            canvas.drawLine(x, rowBottom - getPaddingBottom(), getWidth(), rowBottom - getPaddingBottom(), dividerPaint);
            rowTop += suggestedUserList.getChildAt(i).getMeasuredHeight();
        }
    }

    @Override
    public final void bindSection(Section section, FeedItem result) {
        this.feedItem = result;
        this.section = section;
    }

    @Override
    public void setPagebox(SidebarGroup result) {
        this.pageboxType = result.usageType;
        this.feedItem = new FeedItem();
        renderHints = result.getPageboxHints();
        feedItem.image = renderHints.backgroundImage;
        feedItem.type = renderHints.type;
        feedItem.id = result.groupId;
        feedItem.groupId = result.groupId;
        feedItem.title = result.title;
        feedItem.groups = Collections.singletonList(result);

        int placeholder;
        // With a background image, a black placeholder and a darkening foreground are used;
        // without one, the placeholder is white.
        if (feedItem.image != null) {
            backgroundImage.setImage(feedItem.image);
            placeholder = R.color.true_black;
            backgroundImage.setForeground(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.color.image_foreground_darkening, null));
        } else {
            placeholder = R.color.white;
        }
        backgroundImage.setPlaceholder(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), placeholder, null));
        // Outside cover stories, top padding leaves room for the tab bar plus a small margin.
        if(!section.isCoverStories()) {
            int tabBarHeight = getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
            int containerMargin = getResources().getDimensionPixelSize(R.dimen.container_margin_small);
            rowContainer.setPadding(0, tabBarHeight + containerMargin, 0, 0);
        }

        // Clearing both the links and the row views first lets setPagebox run again on the same
        // view without stacking old rows.
        sectionLinks.clear();
        suggestedUserList.removeAllViews();

        if (feedItem == null || feedItem.groups == null || feedItem.groups.isEmpty()) {
            this.setVisibility(GONE);
            return;
        }

        // Only the first group's items are used, filtered to the visible ones; an empty result
        // hides the whole view.
        List<FeedItem> contents = FlipboardUtil.filterVisibleItems(feedItem.groups.get(0).items);
        if (contents.isEmpty()) {
            this.setVisibility(GONE);
            return;
        }

        if (feedItem.title != null) {
            headerTitle.setText(feedItem.title.toUpperCase());
        } else {
            headerTitle.setVisibility(View.GONE);
        }

        // Calculate how many suggested follow rows we should show
        final Activity activity = (Activity) getContext();
        boolean foreground = FlipboardManager.sharedInstance.useBackgroundExecutor;

        // Rows that fit are the screen height minus one minimum row and the action bar, divided by
        // one row's height and truncated. E.g. 1920 - 150 - 168 = 1602, and 1602 / 150 = 10 rows,
        // cut to 7 if only 7 items exist.
        int heightOfScreen = ViewUtil.getScreenHeight(activity);
        int minHeight = getResources().getDimensionPixelSize(R.dimen.min_topic_recommendation_row_size);
        int actionbar = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        int spaceForList = heightOfScreen - minHeight - actionbar;
        int singleRowSize;
        // The first item alone decides the mode, and the mode then picks the row height used
        // below.
        isTopicMode = "topic".equals(contents.get(0).feedType);

        if (isTopicMode) {
            singleRowSize = getResources().getDimensionPixelSize(R.dimen.min_topic_recommendation_row_size);
        } else {
            singleRowSize = getResources().getDimensionPixelSize(R.dimen.min_user_recommendation_row_size);
        }

        maxVisibleRows = spaceForList / singleRowSize;
        if (maxVisibleRows > contents.size()) {
            maxVisibleRows = contents.size();
        }
        nextRowIndex = maxVisibleRows;

        // Add follow rows
        int size = contents.size();
        // Every item becomes a link so later refills can reach it, but only the first
        // maxVisibleRows items get a row view.
        for (int i = 0; i < size; i++) {
            FeedItem item = contents.get(i);

            FeedSectionLink sectionLink = new FeedSectionLink(item);
            sectionLinks.add(sectionLink);

            // Because user can swipe to dismiss and animate back in, we only want to inflate rows in view
            if (i < maxVisibleRows) {
                View followRow = getRowView(i, null);
                swipeListener = new GenericSuggestedFollowItemView$1(this);
                suggestedUserList.addSwipeableView(followRow, swipeListener);
            }
        }

        // Allow the user to go find more Users or topics
        FLTextView findMore = new FLTextView(getContext());
        LayoutParams findMoreParams = new LayoutParams(LayoutParams.MATCH_PARENT, minHeight);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_space);
        findMore.setPadding(padding, 0, padding, 0);
        findMore.setLayoutParams(findMoreParams);
        findMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.content_drawer_subtitle_textSize));
        findMore.setGravity(Gravity.CENTER_VERTICAL);
        findMore.setBackgroundResource(isTopicMode ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
        Drawable chevron = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.chevron_right, null);
        chevron.setBounds(0, 0, chevron.getIntrinsicWidth(), chevron.getIntrinsicHeight());
        findMore.setCompoundDrawables(null, null, chevron, null);

        if (isTopicMode) {
            findMore.setTextColor(getResources().getColor(R.color.white));
            findMore.setText(R.string.scrolling_toc_find_topics_header_title);
        } else {
            // In user mode the text is indented to line up with the row titles beside the avatar,
            // matching the divider inset used in draw.
            findMore.setPadding(padding * 2 + getResources().getDimensionPixelSize(R.dimen.recommended_user_avatar_size), 0, padding, 0);
            findMore.setTextColor(getResources().getColor(R.color.blue));
            findMore.setText(R.string.scrolling_toc_find_friends_header_title);
        }

        suggestedUserList.addSwipeableView(findMore, new GenericSuggestedFollowItemView$2(this));

        findMore.setOnClickListener(new GenericSuggestedFollowItemView$3(this));
    }

    /**
     * Fills a row for the link at position in sectionLinks. Given null, it inflates user_row and
     * stores a SectionLinkViews holder as the row's tag; given an existing row, it reuses that
     * holder and resets the avatar. It then sets the text and image for a profile link or a topic
     * link. Finally it installs new follow and row click listeners bound to this link and returns
     * the row.
     */
    public final View getRowView(int position, View originalConvertView) {
        View convertView = originalConvertView;
        SectionLinkViews views;
        if (convertView == null) {
            // Inflate row (first creation only)
            convertView = View.inflate(getContext(), R.layout.user_row, null);
            convertView.setBackgroundResource(isTopicMode ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
            FLImageView imageView = (FLImageView) convertView.findViewById(R.id.avatar_image);
            imageView.setPlaceholder(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.avatar_default, null));
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Initialize view holder
            views = new SectionLinkViews();
            views.authorView = (FLTextView) convertView.findViewById(R.id.title);
            views.descriptionView = (FLTextView) convertView.findViewById(R.id.description);
            views.imageView = (FLImageView) convertView.findViewById(R.id.avatar_image);
            views.followButton = (FollowButton) convertView.findViewById(R.id.follow_button);
            LayoutParams layoutParams = (LayoutParams) views.followButton.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            convertView.setTag(views);
        } else {
            // Populate existing view
            views = (SectionLinkViews) convertView.getTag();
            // Resetting clears the previous link's image before the new one is set.
            views.imageView.reset();
        }

        FeedSectionLink sectionLink = sectionLinks.get(position);
        // Update section link
        views.sectionLink = sectionLink;

        if (sectionLink.isProfile()) {
            views.authorView.setText(sectionLink.title);

            // A description shows at most three lines and ends with an ellipsis; an empty
            // description hides its view.
            if (!StringUtil.isEmpty(sectionLink.description)) {
                views.descriptionView.setVisibility(View.VISIBLE);
                views.descriptionView.setText(sectionLink.description);
                views.descriptionView.setMaxLines(3);
                views.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                views.descriptionView.setVisibility(View.GONE);
            }

            views.imageView.setVisibility(View.VISIBLE);
            views.imageView.setImage(sectionLink.image);
        } else if (sectionLink.isTopic()) {
            views.authorView.setText(sectionLink.title.toUpperCase());
            views.imageView.setVisibility(View.GONE);
            views.descriptionView.setVisibility(View.GONE);

            // A topic row over a background image uses a white header, a white title with a white
            // border and an inverted follow button.
            if (feedItem != null && feedItem.image != null) {
                int color = getResources().getColor(R.color.white);
                headerTitle.setTextColor(color);
                views.authorView.setTextSize(13f);
                views.authorView.setTextColor(color);
                views.authorView.setBackgroundResource(R.drawable.topic_tag_border_white);
                views.followButton.setInverted(true);
            } else {
                views.authorView.setBackgroundResource(R.drawable.topic_tag_border);
            }
        }

        // New listeners replace the ones from the row's previous link, so taps act on the link now
        // shown.
        views.followButton.setSectionLink(sectionLink);
        // Set view listeners
        views.followButton.setFrom("pagebox");
        views.followButton.setOnClickListener(new GenericSuggestedFollowItemView$4(this, convertView, sectionLink));

        convertView.setOnClickListener(new GenericSuggestedFollowItemView$5(this, sectionLink));

        return convertView;
    }

    /**
     * View holder kept as a row's tag. sectionLink is the link the row currently shows, and the
     * row click handler reads it.
     */
    static class SectionLinkViews {
        FollowButton followButton;
        FLImageView imageView;
        FLTextView authorView;
        FLTextView descriptionView;
        FeedSectionLink sectionLink;
    }

    @Override
    public FeedItem getItem() {
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and removing in onDetachedFromWindow limits follow-change messages to
        // the time the view is attached to a window.
        FlipboardManager.sharedInstance.currentUser.addObserver(GenericSuggestedFollowItemView.this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipboardManager.sharedInstance.currentUser.removeObserver(GenericSuggestedFollowItemView.this);
    }

    @Override
    public void setBlend(boolean fraction) {
        // NOP
    }
}
