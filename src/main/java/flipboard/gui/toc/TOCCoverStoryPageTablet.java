/*
 * Tablet table-of-contents page whose first section must be the cover stories. That section gets a
 * CoverStoryTile in its own container, and the other sections go to the superclass and to a
 * DynamicGridLayout in cover-story mode, which leaves the cells under the tile free. While
 * attached, the page subscribes to the cover section's item stream, and each non-empty list
 * becomes a "featuring" provenance line that ProvenanceUpdateTask applies on the UI thread.
 * onMeasure splits the space into a panel (a right strip in landscape, a top strip in portrait)
 * for accountView and flipboardView, a bottom toolbar and the grid, and sizes the cover container
 * to two cells. onLayout places these parts and sets section previews beside their anchors, kept
 * inside the grid where possible.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import flipboard.app.R;
import flipboard.gui.CoverStoryTextFormatter;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FeedItem;
import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class TOCCoverStoryPageTablet extends TOCPage implements View.OnClickListener {
    /**
     * Latest text built by setProvenance.
     */
    String provenance;
    /**
     * Default 3 for both; onFinishInflate reads both from resources. The big one is the column
     * count in landscape and the row count in portrait.
     */
    int bigDimension = 3;
    int smallDimension = 3;
    FLStaticTextView coverStoryProvenanceView;
    private RelativeLayout coverStoryContainer;
    private CoverStoryTile coverStoryView;
    private Section coverStorySection;
    /**
     * Non-null while subscribed; cleared on detach so a later attach can subscribe again.
     */
    private Subscription itemsSubscription;
    private View handle;
    private View toolbar;
    private View flipboardView;
    private View accountView;
    /**
     * Read once in onFinishInflate; measure and layout use this saved value.
     */
    private boolean landscape;
    /**
     * Computed in onMeasure and reused by onLayout.
     */
    private int panelWidth;
    private int panelHeight;

    public TOCCoverStoryPageTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        landscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        this.coverStoryContainer = (RelativeLayout) findViewById(R.id.coverStoryContainer);
        this.gridLayout = (DynamicGridLayout) findViewById(R.id.tilesContainer);

        bigDimension = getResources().getInteger(R.integer.toc_cover_tablet_big_dimension);
        smallDimension = getResources().getInteger(R.integer.toc_cover_tablet_small_dimension);
        // set rows and columns based on orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example with big 4 and small 3: landscape gives 3 rows by 4 columns, portrait 4 rows
            // by 3.
            gridLayout.setGridSize(smallDimension, bigDimension);
        } else {
            gridLayout.setGridSize(bigDimension, smallDimension);
        }

        // Cover-story mode shifts the grid's cell indices past the cover tile.
        this.gridLayout.setIsCoverStoryPage(true);
        this.toolbar = findViewById(R.id.toolbar);
        this.handle = findViewById(R.id.handle);
        searchBox = (TOCSearchBoxContainer) findViewById(R.id.toc_search_box);

        // Clipping is turned off on the search box and the page so children may draw past their
        // bounds.
        searchBox.setClipChildren(false);
        searchBox.setClipToPadding(false);
        setClipChildren(false);
        setClipToPadding(false);
        searchBox.setOnClickListener(new SearchOpenListener(this));
        accountView = findViewById(R.id.toc_page_account);
        flipboardView = findViewById(R.id.toc_page_flipboard);

        // Called only after gridLayout and searchBox, both inherited from TOCPage, are assigned
        // above.
        super.onFinishInflate();
    }

    @Override
    final void setSections(List<Section> sections, Map<Section, SectionTile> sectionIconMap) {
        // Precondition: index 0 must be the cover-stories section, or a RuntimeException is
        // thrown; an empty list fails on get(0).
        Section coverSection = sections.get(0);
        if (!coverSection.isCoverStories()) {
            throw new RuntimeException("Not cover stories: " + coverSection);
        }

        // The tile and cover section are set only on the first call; later calls keep them even if
        // a different section is passed.
        if (coverStoryView == null) {
            coverStoryView = new CoverStoryTile(getContext(), coverSection);
            coverStoryView.setSPenHoverListener(this);
            coverStorySection = coverSection;
            subscribeToItems();
            coverStoryContainer.addView(coverStoryView);
        }

        // Example: for cover, A, B the superclass gets A, B, then the cover is put back at index 0
        // of this.sections.
        super.setSections(sections.subList(1, sections.size()), sectionIconMap);
        this.sections.add(0, coverSection);
    }

    private void subscribeToItems() {
        // Each emission passes the whole item list to showProvenance.
        itemsSubscription = coverStorySection.getItemsObservable().subscribe(new Action1<List<FeedItem>>() {
            @Override
            public final void call(List<FeedItem> value) {
                showProvenance(value);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes again only when setSections has already supplied the section and no
        // subscription is active, so there is never a second one.
        if (coverStorySection != null && itemsSubscription == null) {
            subscribeToItems();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribed before the superclass detach.
        if (itemsSubscription != null) {
            itemsSubscription.unsubscribe();
            itemsSubscription = null;
        }
        super.onDetachedFromWindow();
    }

    protected final void showProvenance(List<FeedItem> items) {
        // An empty list is ignored and the old provenance stays.
        if (!items.isEmpty()) {
            setProvenance(items);
        }
    }

    private void setProvenance(List<FeedItem> items) {
        CoverStoryTextFormatter formatter = new CoverStoryTextFormatter(getContext());
        // The provenance view is fetched from the tile on demand; if it is still null, nothing is
        // shown and the next emission tries again.
        if (coverStoryProvenanceView == null) {
            FLStaticTextView provenanceView = coverStoryView.getCoverStoryProvenanceView();
            if (provenanceView != null) {
                setCoverStoryProvenanceView(provenanceView);
            }
        }
        if (coverStoryProvenanceView != null && items != null) {
            int width = coverStoryProvenanceView.getMeasuredWidth();
            int leftPadding = coverStoryProvenanceView.getPaddingLeft();
            int rightPadding = coverStoryProvenanceView.getPaddingRight();
            int maxLines = coverStoryProvenanceView.getMaxLines();
            coverStoryProvenanceView.getPaint();

            List<String> authorNames = new ArrayList<String>();
            // Names are kept in first-seen order, skipping muted items, null names and duplicates;
            // muting is checked against the cover-stories section's remote id.
            for (FeedItem item : items) {
                String name = item.getPrimaryItem().authorDisplayName;
                User user = FlipboardManager.sharedInstance.currentUser;
                if (!user.isItemMuted(item, user.coverStoriesSection.tocSection.remoteid) && name != null && !authorNames.contains(name)) {
                    authorNames.add(name);
                }
            }
            List<String> fitNames = new ArrayList<String>();
            // Greedy fit: names are added one at a time, stopping right after the first one that
            // takes the text past 70 characters, so that name stays. Example: if A, B, C gives 75
            // characters, D is never added.
            for (String name : authorNames) {
                fitNames.add(name);
                if (formatter.buildFeaturingText(new ArrayList<String>(fitNames), authorNames.size()).length() > 70) {
                    break;
                }
            }
            // Rebuilt from the fitted names, with the full author count passed so the formatter
            // knows how many were left out.
            provenance = formatter.buildFeaturingText(new ArrayList<String>(fitNames), authorNames.size());
            // The view itself is updated by ProvenanceUpdateTask on the UI thread.
            FlipboardManager.sharedInstance.runOnUiThread(new ProvenanceUpdateTask(this));
        }
    }

    protected void setCoverStoryProvenanceView(FLStaticTextView coverStoryProvenanceView) {
        this.coverStoryProvenanceView = coverStoryProvenanceView;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final Resources res = getResources();
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));

        final int smallSpace = res.getDimensionPixelSize(R.dimen.toc_inter_padding);
        int edgePadding = res.getDimensionPixelSize(R.dimen.item_space_mini);

        int h = MeasureSpec.getSize(heightSpec);

        int w = MeasureSpec.getSize(widthSpec);
        // The handle and search box are measured without limits to get their natural widths; the
        // panel must be at least 110% of their sum, so 60 + 340 gives 440.
        handle.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
        searchBox.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
        int minimumPanelWidth = (int) ((handle.getMeasuredWidth() + searchBox.getMeasuredWidth()) * 1.1);

        int gridW = w;
        int gridH = h;

        // Landscape: the panel is the larger of 25% of the width and the minimum, at full height.
        // With w = 1280, 320 loses to 440, leaving 840 for the grid. Portrait: the panel is 20% of
        // the height, and the grid also loses edgePadding.
        if (landscape) {
            this.panelWidth = (int) (0.25 * w);
            if (panelWidth < minimumPanelWidth) {
                this.panelWidth = minimumPanelWidth;
            }
            this.panelHeight = h;
            gridW = w - panelWidth;
        } else {
            this.panelHeight = (int) (0.2 * h);
            panelWidth = w;
            gridH = h - panelHeight - edgePadding;

        }
        // The toolbar is exactly as wide as the grid, and its height comes off the grid height.
        toolbar.measure(MeasureSpec.makeMeasureSpec(gridW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
        gridH -= toolbar.getMeasuredHeight();

        int coverHeight, coverWidth;
        // Cells follow the grid's rows and columns, and the cover spans two cells plus one gap,
        // one cell tall. Example, landscape: gridW 840, gridH 600, gap 10, big 4, small 3 gives
        // height (600 - 20) / 3 = 193 and width 2 * 202 + 10 = 414.
        if (landscape) {
            // in landscape, the cover story is two tiles wide
            // and the number of rows is coming from the "small" dimension
            coverHeight = (gridH - (smallDimension - 1) * smallSpace) / smallDimension;
            coverWidth = (gridW - (bigDimension - 1) * smallSpace) / bigDimension;
        } else {
            // flip the big/small for the cover story to two tiles wide and bigDimension rows
            coverHeight = (gridH - (bigDimension - 1) * smallSpace) / bigDimension;
            coverWidth = (gridW - (smallDimension - 1) * smallSpace) / smallDimension;
        }

        int x = coverWidth * 2 + smallSpace;
        coverStoryContainer.measure(MeasureSpec.makeMeasureSpec(x, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(coverHeight, MeasureSpec.EXACTLY));

        gridLayout.measure(MeasureSpec.makeMeasureSpec(gridW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(gridH, MeasureSpec.EXACTLY));
        // Panel views may take up to the panel width.
        accountView.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
        flipboardView.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));

        // Previews are 1.5 times their anchor plus padding: a 200x100 anchor with padding 10 gives
        // 320x170.
        for (TOCSectionPreview preview : sectionPreviews) {
            preview.measure(MeasureSpec.makeMeasureSpec((preview.getAnchor().getWidth()* 3/2) + preview.getPaddingLeft() + preview.getPaddingRight(), MeasureSpec.EXACTLY)
                    , MeasureSpec.makeMeasureSpec(preview.getAnchor().getHeight() * 3/2 + preview.getPaddingTop() + preview.getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final Resources res = getResources();
        int edgePadding = res.getDimensionPixelSize(R.dimen.item_space_mini);
        int l2 = res.getDimensionPixelSize(R.dimen.item_space);

        int gridLayoutTop = 0;
        if (landscape) {
            // Landscape: flipboardView is centred in the right panel just above the toolbar,
            // accountView sits above it with an edgePadding gap and reaches the right edge, and
            // both extend left by item_space.
            int flipboardLeft = r - (panelWidth - flipboardView.getMeasuredWidth()) / 2 - flipboardView.getMeasuredWidth();
            int flipboardTop = b - toolbar.getMeasuredHeight() -flipboardView. getMeasuredHeight();
            flipboardView.layout(flipboardLeft - l2, flipboardTop, flipboardLeft + flipboardView.getMeasuredWidth() , flipboardTop + flipboardView.getMeasuredHeight());
            accountView.layout(flipboardLeft - l2, flipboardTop - accountView.getMeasuredHeight() - edgePadding, r, flipboardTop);

        } else {
            // Portrait: flipboardView sits at the top left inset by edgePadding, accountView is
            // bottom-aligned to the panel, and the grid starts below the panel plus edgePadding.
            flipboardView.layout(edgePadding, edgePadding, flipboardView.getMeasuredWidth() + edgePadding, flipboardView.getMeasuredHeight() + edgePadding);
            int bottom = panelHeight;
            accountView.layout(edgePadding, bottom - accountView.getMeasuredHeight(), accountView.getMeasuredWidth() + edgePadding, bottom);
            gridLayoutTop += panelHeight + edgePadding;
        }
        gridLayout.layout(0, gridLayoutTop, gridLayout.getMeasuredWidth(), gridLayoutTop + gridLayout.getMeasuredHeight());
        // The cover container shares the grid's top-left corner, so it lies over the cells the
        // grid leaves free.
        coverStoryContainer.layout(0, gridLayoutTop, coverStoryContainer.getMeasuredWidth(), gridLayoutTop + coverStoryContainer.getMeasuredHeight());

        toolbar.layout(0, b - toolbar.getMeasuredHeight(), toolbar.getMeasuredWidth(), b);

       // position handle at the right edge.
        handle.layout(r - handle.getMeasuredWidth(), t, r, t + handle.getMeasuredHeight());
        // The search box sits just left of the handle, inset by its own top and right padding.
        searchBox.layout(r - handle.getMeasuredWidth() - searchBox.getMeasuredWidth(),
                t + searchBox.getPaddingTop(),
                r - handle.getMeasuredWidth() - searchBox.getPaddingRight(),
                t + searchBox.getPaddingTop() + searchBox.getMeasuredHeight());

        // TOC section preview.
        for (TOCSectionPreview preview : sectionPreviews) {
            int locationInWindow[] = ViewUtil.getLocation(preview.getAnchor());
            int centerY = locationInWindow[1] + preview.getAnchor().getHeight() / 2;
            int top;
            int topMargin = preview.getMeasuredHeight() / 2 - preview.getPaddingTop();
            int bottomMargin = preview.getMeasuredHeight() / 2 - preview.getPaddingBottom();
            // Vertical placement: if a centred preview would pass the grid top, it aligns with the
            // anchor's top; if it would pass the bottom, with the anchor's bottom; otherwise it is
            // centred. Anchor positions are window coordinates, compared with grid edges offset by
            // t.
            if (centerY - topMargin < gridLayout.getTop() + t) {
                top = locationInWindow[1] - preview.getPaddingTop();
            } else if (centerY + bottomMargin > gridLayout.getBottom() + t) {
                top = locationInWindow[1] + preview.getAnchor().getHeight() - preview.getMeasuredHeight() + preview.getPaddingBottom();
            } else {
                top = locationInWindow[1] + preview.getAnchor().getHeight() / 2 - (preview.getMeasuredHeight() - preview.getPaddingTop() - preview.getPaddingBottom()) / 2 - preview.getPaddingTop();
            }

            int left;
            int leftMargin = preview.getMeasuredWidth() / 2 - preview.getPaddingLeft();
            int rightMargin = preview.getMeasuredWidth() / 2 - preview.getPaddingRight();
            // Horizontal placement follows the same rule against the grid's left and right edges,
            // with no offset.
            if (locationInWindow[0] + preview.getAnchor().getWidth() / 2 - leftMargin < gridLayout.getLeft()) {
                left = locationInWindow[0] - preview.getPaddingLeft();
            } else if (locationInWindow[0] + preview.getAnchor().getWidth() / 2 + rightMargin > gridLayout.getRight()) {
                left = locationInWindow[0] + preview.getAnchor().getWidth() - preview.getMeasuredWidth() + preview.getPaddingRight();
            } else {
                left = locationInWindow[0] + preview.getAnchor().getWidth() / 2 - (preview.getMeasuredWidth() - preview.getPaddingLeft() - preview.getPaddingRight()) / 2 - preview.getPaddingLeft();
            }

            preview.layout(left, top, left + preview.getMeasuredWidth(), top + preview.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View tileView) {
        if (FlipboardManager.sharedInstance.hasTouchMoved()) {
        }
    }
}
