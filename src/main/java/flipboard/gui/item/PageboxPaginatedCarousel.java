/*
 * The view serves as its own carousel adapter and click listener. onFinishInflate registers it
 * with the CarouselView, setPagebox gives the carousel the group's visible items, and the carousel
 * asks getView for each tile. Each tile carries its item as a tag, and onClick reads that tag to
 * open a new Section for the item, with a source derived from the pagebox's usage type.
 * bindSection only keeps the section and feed item for getItem.
 */
package flipboard.gui.item;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.CarouselView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.ItemViewAdapter;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;

/**
 * A pagebox shown as a carousel (inflated from item_pagebox_paginated_carousel): the group's title
 * above one page per item, each showing the item's image and title; a tap opens the item's
 * section.
 */
public class PageboxPaginatedCarousel extends FrameLayout implements PageboxDetailItem, ItemViewAdapter<FeedItem>, View.OnClickListener {
    FLTextView titleView;
    CarouselView carouselView;
    Section section;
    FeedItem feedItem;
    SidebarGroup pagebox;

    public PageboxPaginatedCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (FLTextView) findViewById(R.id.title);
        carouselView = (CarouselView) findViewById(R.id.carousel);
        // Registered once here, after the carousel exists in the inflated layout.
        carouselView.setViewAdapter(this);
    }

    @Override
    public void bindSection(Section section, FeedItem item) {
        this.section = section;
        this.feedItem = item;
    }

    @Override
    public void setPagebox(SidebarGroup sidebarGroup) {
        pagebox = sidebarGroup;
        if (sidebarGroup.title != null) {
            // toUpperCase() without an argument upper-cases in the default locale.
            titleView.setText(sidebarGroup.title.toUpperCase());
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Only items that pass filterVisibleItems become pages.
        carouselView.setItems(FlipboardUtil.filterVisibleItems(sidebarGroup.getItems()));
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public void setBlend(boolean blend) {
    }

    @Override
    public View getView(FeedItem item, int position, View view, ViewGroup group) {
        // view is null when there is no tile to reuse; a non-null view is taken to be a tile built
        // here, with the image at child 0 and the title at child 1.
        FrameLayout tile = (FrameLayout) view;
        if (tile == null) {
            tile = new FrameLayout(getContext());
            FLImageView image = new FLImageView(getContext());
            tile.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            FLTextView title = new FLTextView(getContext());
            int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
            title.setPadding(itemSpace, itemSpace, itemSpace, itemSpace);
            title.setTextColor(getResources().getColor(R.color.white));
            tile.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // The listener is set once, when the tile is made; the tag, updated on every bind,
            // tells onClick which item was tapped.
            tile.setOnClickListener(this);
        }
        FLImageView image = (FLImageView) tile.getChildAt(0);
        if (item.getImage() != null) {
            image.setImage(item.getImage());
        }
        ((FLTextView) tile.getChildAt(1)).setText(item.getTitle());
        tile.setTag(item);
        return tile;
    }

    @Override
    public int getItemType(int position) {
        // There is one tile type for every position, so any tile can be reused for any item.
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The tag set in getView gives the tapped item.
        FeedItem item = (FeedItem) v.getTag();
        Bundle args = new Bundle();
        // Without a pagebox, a null usage type is passed to getPageboxNavFrom.
        args.putString("source", SidebarGroup.getPageboxNavFrom(pagebox != null ? pagebox.usageType : null));
        // A new Section is built from the tapped item and opened with the source argument.
        SocialHelper.openSection(new Section(item), getContext(), args);
    }
}
