/*
 * Shows one page of the table-of-contents grid of section tiles, with an account header, a
 * paginator, a refresh button and a no-internet notice. While attached to a window it listens for
 * network and user changes and hands each change to a runnable posted on the UI thread. Hovering a
 * section tile schedules a popup preview 500 ms later that lists up to three of the section's
 * items. The preview is sized to 1.5 times the tile in onMeasure, placed beside it in onLayout,
 * and hidden one second later unless the user interacted with it. setSections rebuilds the grid
 * from a section list and reuses tiles from a shared map, and onStateChanged frees other pages'
 * caches on phones.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.gui.ScrollStateListener;
import flipboard.gui.TextDisplay;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.samsung.spen.SPenHoverListener;
import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.samsung.spen.TocPreviewItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.toolbox.Format;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.ViewUtil;
import flipboard.util.Log;
import flipboard.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TOCPage extends FLRelativeLayout implements ScrollStateListener, SPenHoverListener {
    /**
     * Shared with the network listener, which logs each connectivity change through it.
     */
    static Log tileLog = Log.getLog("tileflips");

    static Log sectionPreviewLog = Log.getLog("sectionpreview");
    /**
     * Copy-on-write because TOCPage$8 iterates this list on a background thread while setSections
     * changes it on the UI thread; each iteration sees a snapshot.
     */
    final CopyOnWriteArrayList<Section> sections = new CopyOnWriteArrayList<Section>();
    /**
     * Created in onAttachedToWindow and removed and nulled in onDetachedFromWindow, so the same
     * instance that was added is the one removed.
     */
    private MessageListener<NetworkManager,Boolean,Boolean> networkListener;
    private MessageListener<User, User$Message, Object> userListener;
    protected TocView tocView;
    protected DynamicGridLayout gridLayout;
    protected TocMoreTile moreTileView;
    protected TOCSearchBoxContainer searchBox;
    /**
     * Every preview currently added as a child, including ones still animating out; onMeasure and
     * onLayout size and place each one until TOCPage$6 removes it.
     */
    protected final List<TOCSectionPreview> sectionPreviews = new ArrayList<TOCSectionPreview>();
    /**
     * The single preview being shown, or null; while it is non-null addSectionPreview creates no
     * new preview.
     */
    protected TOCSectionPreview latestSectionPreview;
    protected int maxTiles;
    /**
     * Shown by the paginator; TOCPage$8 also compares it with each page's number to skip this page
     * when releasing caches.
     */
    protected int pageNumber;
    protected int pageCount;
    protected TextDisplay paginator;
    /**
     * Looked up in onFinishInflate; noInternetView is used without a null check, so the layout
     * must contain it.
     */
    View refreshButton;
    View noInternetView;

    protected ImageView handleView;
    private FLTextView titleText;
    private FLLabelTextView secondLineView;
    private FLImageView avatarView;

    // slides the handle out to the right
    static void slideHandleOut(TOCPage page) {
        // Moves the handle from its place by one full width of itself to the right over 300 ms;
        // without fill-after, the handle returns to its place when the animation ends.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        page.handleView.startAnimation(animation);
    }

    /**
     * Child views are looked up in onFinishInflate, not here.
     */
    public TOCPage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener keeps a reference to this page, which is why it is removed again on detach.
        networkListener = new TOCPage$1(this);

        NetworkManager.instance.addListener(networkListener);
        // Syncs the notice at once, because the listener only reports changes made after it was
        // registered.
        updateNoInternetView(NetworkManager.instance.isOnline());
        userListener = new TOCPage$2(this);

        FlipboardManager.sharedInstance.currentUser.addListener(userListener);
    }

    /**
     * Must run on the UI thread because it changes view visibility; online shows the refresh
     * button and hides the notice, and offline does the reverse.
     */
    public final void updateNoInternetView(boolean connected) {
        tileLog.info("Updating the no-internet view on page %d", pageNumber);
        if (connected) {
            if (refreshButton != null) {
                refreshButton.setVisibility(VISIBLE);
            }
            noInternetView.setVisibility(GONE);
        } else {
            if (refreshButton != null) {
                refreshButton.setVisibility(GONE);
            }
            noInternetView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters both listeners and nulls them, so a second detach does nothing and the
        // managers stop holding this page.
        super.onDetachedFromWindow();
        if (networkListener != null) {
            NetworkManager.instance.removeListener(networkListener);
            networkListener = null;
        }
        if (userListener != null) {
            FlipboardManager.sharedInstance.currentUser.removeListener(userListener);
            userListener = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only gaining focus changes anything; losing focus leaves the handle and search box as
        // they are.
        if (hasFocus) {
            if (handleView != null) {
                handleView.setVisibility(View.VISIBLE);
            }
            if (searchBox != null) {
                searchBox.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTocView(TocView tocView) {
        this.tocView = tocView;
    }

    @Override
    protected void onFinishInflate() {

        // The null check makes grid sizing and padding run only once, even if this method runs
        // again.
        if (gridLayout == null) {
            // initialize grid layout size, accounting for phone vs tablet
            gridLayout = (DynamicGridLayout) findViewById(R.id.toc_tiles);

            // Tablet sizes come from resources and are swapped between portrait and landscape; the
            // search box is only wired up on tablets.
            if (FlipboardApplication.instance.tablet) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridLayout.setGridSize(getResources().getInteger(R.integer.toc_tablet_big_dimension),
                            getResources().getInteger(R.integer.toc_tablet_small_dimension));
                } else {
                    gridLayout.setGridSize(getResources().getInteger(R.integer.toc_tablet_small_dimension),
                            getResources().getInteger(R.integer.toc_tablet_big_dimension));
                }
                searchBox = (TOCSearchBoxContainer) findViewById(R.id.toc_search_box);
                if (searchBox != null) {
                    searchBox.setClickable(true);
                    searchBox.setOnClickListener(new SearchOpenListener(this));
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Phone grids are fixed: portrait passes (3, 2) and landscape passes (2, 3).
                    gridLayout.setGridSize(3, 2);
                } else {
                    gridLayout.setGridSize(2, 3);
                }
            }

            if (FlipboardApplication.instance.tablet) {
                int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.toc_inter_padding);
                gridLayout.setPadding(0, horizontalPadding, 0, 0);
            } else {
                // Phones get 1.5 times the inter-tile padding above the grid; the cast truncates,
                // so 11 px becomes 16.5 and then 16 px.
                int verticalPadding = (int) (1.5 * getResources().getDimensionPixelSize(R.dimen.toc_inter_padding));
                gridLayout.setPadding(0, verticalPadding, 0, 0);
            }
        }

        // Gaps are set outside the once-only block, so they are reapplied on every call.
        int interTilePadding = getResources().getDimensionPixelSize(R.dimen.toc_inter_padding);
        gridLayout.horizontalGap = interTilePadding;
        gridLayout.verticalGap = interTilePadding;

        paginator = (TextDisplay) findViewById(R.id.toc_paginator);
        if (paginator != null) {
            // Uses whatever page number and count were stored before inflation through
            // setPageNumbers.
            paginator.setText(Format.format(getContext().getString(R.string.toc_page_n_of_n_format), pageNumber, pageCount));
        }

        refreshButton = findViewById(R.id.refresh_button);
        noInternetView = findViewById(R.id.no_internet);
        // Needs both views found just above; noInternetView must be present.
        updateNoInternetView(NetworkManager.instance.isOnline());

        final FLToolbar toolbar = (FLToolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.toc);
            toolbar.inflateMenu(R.menu.china);
            // The clear-cache item is shown only when the release flag is set; menu clicks go to
            // TOCPage$3.
            toolbar.getMenu().findItem(R.id.toc_clear_cache).setVisible(FlipboardManager.isChinaRelease);
            toolbar.addMenuItemClickListener(new TOCPage$3(this));
        }
        titleText = (FLTextView) findViewById(R.id.firstLine);
        secondLineView = (FLLabelTextView) findViewById(R.id.secondLine);
        avatarView = (FLImageView) findViewById(R.id.fl_avatar);
        handleView = (ImageView) findViewById(R.id.handle);
        // Called after the header views are found, since it writes into them.
        updateAccount(FlipboardManager.sharedInstance.currentUser);
        refreshButton.setOnClickListener(new TOCPage$4(this));
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Previews are children of this layout, so each one is measured again after the normal
        // pass to override the size it got there.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (TOCSectionPreview sectionPreview : sectionPreviews) {
            // Each preview gets exactly 1.5 times its anchor plus its own padding, using integer
            // math: a 200x160 anchor with 10 px padding on every side gives 300+20=320 by
            // 240+20=260.
            int w = sectionPreview.getAnchor().getWidth() * 3/2 + sectionPreview.getPaddingLeft() + sectionPreview.getPaddingRight();
            int h = sectionPreview.getAnchor().getHeight() * 3/2 + sectionPreview.getPaddingTop() + sectionPreview.getPaddingBottom();
            sectionPreview.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Anchors are read in window coordinates, so each preview is placed relative to its tile
        // wherever the tile sits in the grid.
        for (TOCSectionPreview sectionPreview : sectionPreviews) {
            int[] anchorPosition = ViewUtil.getLocationInWindow(sectionPreview.getAnchor());
            int x = 0;
            int y = 0;
            // Centers the preview's content on the anchor; if that would put the content top above
            // the grid (offset by t), the content top is aligned with the anchor top instead.
            if (anchorPosition[1] + sectionPreview.getAnchor().getHeight() / 2 - sectionPreview.getMeasuredHeight() / 2 + sectionPreview.getPaddingTop() < gridLayout.getTop() + t) {
                y = anchorPosition[1] - sectionPreview.getPaddingTop();
            }
            else if (anchorPosition[1] + sectionPreview.getAnchor().getHeight() / 2 + sectionPreview.getMeasuredHeight() / 2 - sectionPreview.getPaddingBottom() > gridLayout.getBottom() + t) {
                y = anchorPosition[1] + sectionPreview.getAnchor().getHeight() - sectionPreview.getMeasuredHeight() + sectionPreview.getPaddingBottom();
            } else {
                y = anchorPosition[1] + sectionPreview.getAnchor().getHeight() / 2 - (sectionPreview.getMeasuredHeight() - sectionPreview.getPaddingTop() - sectionPreview.getPaddingBottom()) / 2 - sectionPreview.getPaddingTop();
            }

            // Same rule on the horizontal axis, against the grid's left and right edges without an
            // offset. For example, with the anchor at x=0 and 200 wide, and the preview 320 wide
            // with 10 px padding, the centered content left is -50, so x becomes -10 and the
            // content starts at the anchor's left edge.
            if (anchorPosition[0] + sectionPreview.getAnchor().getWidth() / 2 - sectionPreview.getMeasuredWidth() / 2 + sectionPreview.getPaddingLeft() < gridLayout.getLeft()) {
                x = anchorPosition[0] - sectionPreview.getPaddingLeft();
            } else if (anchorPosition[0] + sectionPreview.getAnchor().getWidth() / 2 + sectionPreview.getMeasuredWidth() / 2 - sectionPreview.getPaddingRight() > gridLayout.getRight()) {
                x = anchorPosition[0] + sectionPreview.getAnchor().getWidth() - sectionPreview.getMeasuredWidth() + sectionPreview.getPaddingRight();
            } else {
                x = anchorPosition[0] + sectionPreview.getAnchor().getWidth() / 2 - (sectionPreview.getMeasuredWidth() - sectionPreview.getPaddingLeft() - sectionPreview.getPaddingRight()) / 2 - sectionPreview.getPaddingLeft();
            }
            sectionPreview.layout(x, y, x + sectionPreview.getMeasuredWidth(), y + sectionPreview.getMeasuredHeight());
        }
    }

    /**
     * Returns null while no preview is open.
     */
    protected View getLatestSectionPreview() {
        return latestSectionPreview;
    }

    /**
     * Only SectionTile views get a preview. Empty item lists return before a timer is scheduled,
     * and an already open preview is kept, but the one-second hide timer is still scheduled.
     */
    protected final void addSectionPreview(View view) {
        if (view instanceof SectionTile) {

            final SectionTile sectionTile = (SectionTile) view;

            // just in case
            final List<FeedItem> sectionItems = sectionTile.section.loadItems();
            // An empty section shows no preview at all.
            if (sectionItems.size() == 0) {
                return;
            }

            if (latestSectionPreview == null) {
                latestSectionPreview = (TOCSectionPreview) View.inflate(getContext(), R.layout.toc_section_preview, null);
                latestSectionPreview.anchor = view;
                latestSectionPreview.tocView = tocView;
                latestSectionPreview.setIsCoverStories(sectionTile.section.isCoverStories());
                addView(latestSectionPreview);
                sectionPreviews.add(latestSectionPreview);
                latestSectionPreview.setSPenHoverListener(this);
                latestSectionPreview.setSection(sectionTile.section);

                // fill in the header and up to three item rows
                TOCSectionPreview preview = latestSectionPreview;
                FeedItem coverItem = preview.section.currentTocItem;
                // With no current cover item, the header and rows are left empty and only the
                // animations run.
                if (coverItem != null) {
                    if (!coverItem.hasImage()) {
                        if (preview.anchor instanceof SectionTile) {
                            // A cover item without an image falls back to the gradient that the
                            // anchor tile is currently using.
                            int gradientIndex = ((SectionTile) preview.anchor).getCurrentTile().getGradientIndex();
                            preview.imageView.setBackgroundDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(preview.getResources(),
                                    TocTile.GRADIENT_DRAWABLES[gradientIndex], null));
                        }
                    } else {
                        preview.imageView.setImage(coverItem.getImage());
                    }
                    if (coverItem != null) {
                        if (preview.section.isCoverStories()) {
                            preview.titleView.setText(preview.getResources().getString(R.string.cover_stories_section_name));
                        } else {
                            preview.titleView.setText(preview.section.getTitle());
                        }
                    }
                    if (preview.coverStories && !FlipboardApplication.instance.tablet) {
                        preview.titleView.setTextSize(0, preview.getResources().getDimensionPixelSize(R.dimen.cover_stories_title_size));
                    }
                    List<TocPreviewItem> previewItems = new ArrayList<TocPreviewItem>();
                    for (FeedItem item : sectionItems) {
                        previewItems.add(new TocPreviewItem(preview, item));
                        // Stops after three items, so at most three rows are built.
                        if (previewItems.size() >= 3) {
                            break;
                        }
                    }
                    // Rows are cleared before they are added, so the container holds only this
                    // section's rows.
                    preview.itemContainer.removeAllViews();
                    for (int index = 0; index < previewItems.size(); index++) {
                        View row = View.inflate(preview.getContext(), R.layout.toc_section_preview_row, null);
                        TextDisplay topText = (TextDisplay) row.findViewById(R.id.toptext);
                        TextDisplay bottomPrefix = (TextDisplay) row.findViewById(R.id.bottomtext_prefix);
                        TextDisplay bottomSuffix = (TextDisplay) row.findViewById(R.id.bottomtext_suffix);
                        View divider = row.findViewById(R.id.row_divider);
                        // The divider is shown from the second row on, so it separates rows and
                        // never sits above the first.
                        if (index > 0) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        TocPreviewItem previewItem = previewItems.get(index);
                        topText.setText(previewItem.title);
                        // A null or empty prefix hides that text view rather than leaving a blank
                        // gap.
                        if (previewItem.prefix != null && previewItem.prefix.length() > 0) {
                            bottomPrefix.setText(previewItem.prefix);
                            bottomPrefix.setVisibility(View.VISIBLE);
                        } else {
                            bottomPrefix.setVisibility(View.GONE);
                        }
                        // The 1000L multiplier forces long arithmetic, so a large int timestamp
                        // cannot overflow.
                        bottomSuffix.setText(TimeFormatter.formatRelativeTime(preview.getContext(), previewItem.timestamp * 1000L));
                        preview.itemContainer.addView(row);
                    }
                }

                // reset animation
                Animation anim = new ScaleAnimation(2f / 3, 1, 2f / 3, 1, Animation.RELATIVE_TO_SELF, getPivotX(latestSectionPreview), Animation.RELATIVE_TO_SELF, getPivotY(latestSectionPreview));
                anim.setDuration(300);
                anim.setFillBefore(true);
                latestSectionPreview.startAnimation(anim);

                // fade in
                TOCSectionPreview.fadeView(latestSectionPreview.frameView);
                TOCSectionPreview.fadeView(latestSectionPreview.itemContainer);
                if (latestSectionPreview.coverStories) {
                    latestSectionPreview.defaultDecoration.setVisibility(View.GONE);
                    TOCSectionPreview.fadeView(latestSectionPreview.coverStoriesTop, 150);
                    TOCSectionPreview.fadeView(latestSectionPreview.coverStoriesBottom, 150);
                } else {
                    TOCSectionPreview.fadeView(latestSectionPreview.defaultDecoration, 300);
                }
            }

            // remove it again after a second
            FlipboardManager.sharedInstance.postDelayedWithDelayFirst(1000, new TOCPage$5(this));
        }
    }

    protected final void removeSectionPreview() {
        if (latestSectionPreview != null) {
            // Kept in a local because latestSectionPreview is nulled below, before the delayed
            // removal runs.
            final TOCSectionPreview hidingSectionPreview = latestSectionPreview;

            latestSectionPreview.getAnchor();

            // set animation
            Animation anim = new ScaleAnimation(1f, 2f/3, 1f, 2f/3, Animation.RELATIVE_TO_SELF, getPivotX(latestSectionPreview), Animation.RELATIVE_TO_SELF, getPivotY(latestSectionPreview));
            anim.setDuration(300);
            // Fill-after keeps the preview at 2/3 scale until TOCPage$6 detaches it 300 ms later.
            anim.setFillAfter(true);
            latestSectionPreview.startAnimation(anim);

            // fade out
            TOCSectionPreview.fadeView(hidingSectionPreview.frameView, 300);
            TOCSectionPreview.fadeView(hidingSectionPreview.itemContainer, 300);
            if (hidingSectionPreview.coverStories) {
                TOCSectionPreview.fadeView(hidingSectionPreview.coverStoriesTop);
                TOCSectionPreview.fadeView(hidingSectionPreview.coverStoriesBottom);
            } else {
                TOCSectionPreview.fadeView(hidingSectionPreview.defaultDecoration);
            }

            // remove after animation
            FlipboardManager.sharedInstance.postDelayedWithDelayFirst(300, new TOCPage$6(this, hidingSectionPreview));

            // Hover ownership is released only if this page holds it.
            if (latestSectionPreview.hoverOwner == this) {
                latestSectionPreview.hoverOwner = null;
            }
            // Clearing this right away lets the next hover create a new preview while the old one
            // is still animating out.
            latestSectionPreview = null;
        }
    }

    /**
     * Defaults to the center. A tile close to the left edge pivots on the content's left edge, for
     * example 10/320 = 0.03125 for a 200 px tile with 10 px padding. A tile whose right side
     * passes 90% of the grid width pivots on the content's right edge.
     */
    private float getPivotX(TOCSectionPreview p) {
        float pivotX = .5f;
        int[] previewPos = ViewUtil.getLocationInWindow(p.getAnchor());
        int w = p.getAnchor().getWidth() * 3/2 + p.getPaddingLeft() + p.getPaddingRight();
        if (previewPos[0] < (p.getAnchor().getWidth() * .5f)) {
            pivotX = ((float)p.getPaddingLeft())/w;
        } else if (previewPos[0] + p.getAnchor().getWidth() > gridLayout.getWidth() * 0.9f) {
            pivotX = ((float)w - p.getPaddingRight())/w;
        }

        return pivotX;
    }

    /**
     * Defaults to the center. A tile whose bottom passes 85% of the page height pivots on the
     * content bottom, for example 250/260 for a 160 px tile with 10 px padding. A tile whose top
     * within its parent is less than its own height, as in the first row, pivots on the content
     * top.
     */
    private float getPivotY(TOCSectionPreview p) {
        float pivotY = .5f;
        int[] previewPos = ViewUtil.getLocationInWindow(p.getAnchor());
        int h = p.getAnchor().getHeight() * 3/2 + p.getPaddingTop() + p.getPaddingBottom();
        if (previewPos[1] + p.getAnchor().getHeight() > getHeight() * .85f ) {
            pivotY = ((float)h - p.getPaddingBottom())/h;
        } else if (p.getAnchor().getTop() < p.getAnchor().getHeight()) {
            pivotY = ((float)p.getPaddingTop())/h;
        }

        return pivotY;
    }

    @Override
    public final void onHoverEnter(final View view) {
        // Hovering any section tile closes the open preview at once, and TOCPage$7 opens a new one
        // after 500 ms only if that tile is still hovered.
        if (view instanceof SectionTile) {
            // if there is another preview open, fade it out
            removeSectionPreview();

            FlipboardManager.sharedInstance.postDelayedWithDelayFirst(500, new TOCPage$7(this, view));
        }
    }

    @Override
    public final void onHoverExit(final View view) {
        // Leaving the preview itself hides it; leaving a tile does nothing here and is left to the
        // one-second timer.
        if (view instanceof TOCSectionPreview && latestSectionPreview != null) {
            removeSectionPreview();
        }
    }

    public final void updateAccount(User user) {
        // The logged-in branch needs avatarView; if the avatar view is missing, the placeholder
        // branch runs even for a logged-in user. The account looked up by its service key must be
        // non-null.
        if (!user.isLoggedOut() && avatarView != null) {
            Account account = user.getAccount("flipboard");
            if (account.getIcon() == null) {
                avatarView.setBitmap(R.drawable.avatar_default);
            } else {
                avatarView.setImage(account.getIcon());
            }
            titleText.setText(account.getName());

            List<Magazine> magazineList = user.getAllMagazines();
            if (!magazineList.isEmpty()) {
                int count = magazineList.size();
                String text;
                // Picks the singular string for exactly one magazine and the plural one otherwise,
                // then formats in the count, so 3 magazines uses the plural text with 3.
                if (count == 1) {
                    text = getResources().getString(R.string.n_magazine);
                } else {
                    text = getResources().getString(R.string.n_magazines);
                }
                secondLineView.setText(Format.format(text, magazineList.size()));
                secondLineView.setVisibility(View.VISIBLE);
            } else {
                secondLineView.setVisibility(View.GONE);
            }
        } else {
            Resources resources = getResources();
            // Each header view is null-checked separately, so the page works with layouts that
            // omit any of them.
            if (titleText != null) {
                titleText.setText(resources.getString(R.string.fl_account_edit_title));
            }
            if (secondLineView != null) {
                secondLineView.setText(resources.getString(R.string.flipboard_account_username_placeholder_text));
                secondLineView.setVisibility(View.VISIBLE);
            }
            if (avatarView != null) {
                avatarView.setBitmap(R.drawable.avatar_default);
            }
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Keeps the current page number and changes only the count.
     */
    protected void setPaginator(int pageCount) {
        setPageNumbers(pageNumber, pageCount);
    }

    protected final void setPageNumbers(int pageNumber, int pageCount) {
        // Values are stored even when the paginator is not inflated yet; onFinishInflate formats
        // them later.
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;

        if (paginator != null) {
            paginator.setText(Format.format(getContext().getString(R.string.toc_page_n_of_n_format), pageNumber, pageCount));
        }
    }

    /**
     * Returns the live list, not a copy; TOCPage$8 iterates it from a background thread.
     */
    public List<Section> getSections() {
        return sections;
    }

    /**
     * @param sections       list of Sections
     * @param viewsBySection map of Section -> SectionTile or null
     */
    /* package */ void setSections(List<Section> sections, Map<Section, SectionTile> viewsBySection) {
        // Must run on the UI thread because it adds, removes and reorders grid children.
        FlipboardManager.sharedInstance.checkUiThread("TOCPage:setSections");

        final List<View> gridViews = new ArrayList<View>(sections.size());

        for (Section section : sections) {
            SectionTile tile = viewsBySection.get(section);
            // A section without a tile in the map gets a new tile, which enters drag-edit state if
            // the TOC is editing and reports hovers to this page.
            if (tile == null) {
                tile = new SectionTile(getContext(), section);
                if (tocView.isEditing()) {
                    tile.setDragState(DynamicGridLayout$State.editing, false);
                }

                tile.setSPenHoverListener(this);
                this.sections.add(section);
                gridLayout.addView(tile);
            } else if (!ViewUtil.hasParent(gridLayout, tile)) {
                ((DynamicGridLayout) tile.getParent()).removeView(tile);
                // Removing a reused tile's entry from the map marks it as claimed, so each tile is
                // placed under one page only.
                viewsBySection.remove(tile.section);
                gridLayout.addView(tile);
            } else {
                viewsBySection.remove(tile.section);
            }

            gridViews.add((View) tile);
            // Every section placed on a page is marked as not collapsed.
            section.setCollapsed(false);
        }

        // Grid order follows the order of the given section list.
        gridLayout.setGridOrder(gridViews);
        gridLayout.clearDisappearingChildren();

        if (moreTileView != null) {
            // Moves the more tile to the end of the grid's child list, after the tiles just added.
            moreTileView.bringToFront();
        }

        // request layout in case we don't have any order or layout changes
        gridLayout.requestLayout();

        // Replaces the list with exactly the given sections, which discards the entries appended
        // above for new tiles.
        this.sections.clear();
        this.sections.addAll(sections);
    }

    public void setMaxTiles(int maxTiles) {
        this.maxTiles = maxTiles;
    }

    /**
     * Idempotent: true adds one more tile only if none exists, and false removes it only if
     * present. Must run on the UI thread.
     */
    public void setLast(boolean last) {
        FlipboardManager.sharedInstance.checkUiThread("TOCPage:setLast");
        if (last) {
            if (moreTileView == null) {
                moreTileView = new TocMoreTile(getContext());
                gridLayout.addView(moreTileView);
            }
        } else {
            if (moreTileView != null) {
                gridLayout.removeView(moreTileView);
                moreTileView = null;
            }
        }
    }

    public void setMoreTileCount(int moreTileCount) {
        // The count is ignored when there is no more tile, so setLast(true) has to come first.
        if (moreTileView != null) {
            moreTileView.setCount(moreTileCount);
        }
    }

    @Override
    public final void onStateChanged(boolean isIdle, final int page) {
        // Runs only on phones, when scrolling is idle and the page argument is 0; the cache work
        // goes to a background thread.
        if (isIdle && page == 0 && !FlipboardApplication.instance.tablet) {
            // free memory for all other tocpages
            FlipboardManager.sharedInstance.runInBackground("TOCPage:onPageOffsetChange", new TOCPage$8(this));
        }
    }
}
