/*
 * A detail card for an item that links to a section: a cover image, a title, an optional byline
 * and description, an inverted attribution row, a follow button for the linked section and an
 * inverted item action bar. After inflation, ButterKnife fills the public view fields. bindSection
 * then pushes the item into each view and hides the author and description when their text is
 * missing. setIsFullBleed sets the content container's top padding so that, on phones, the content
 * clears the action bar.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.toolbox.Format;

public class SectionLinkItemView extends FrameLayout implements DetailItem {
    @Bind(R.id.section_link_image) public FLImageView image;
    @Bind(R.id.section_link_name) public FLTextView name;
    @Bind(R.id.section_link_author) public FLTextView author;
    @Bind(R.id.section_link_description) public FLTextView description;
    @Bind(R.id.follow_button) public FollowButton followButton;
    @Bind(R.id.item_action_bar) public ItemActionBar itemActionBar;
    @Bind(R.id.attribution_service) public AttributionServiceInfo attributionService;
    @Bind(R.id.section_link_content) public ViewGroup contentContainer;

    private FeedItem feedItem;
    private Section section;

    public SectionLinkItemView(Context context) {
        super(context);
    }

    public SectionLinkItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SectionLinkItemView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public final void bindSection(final Section section, final FeedItem feedItem) {
        this.feedItem = feedItem;
        this.section = section;

        this.image.setImage(feedItem.getCoverImage());

        this.attributionService.bindSection(section, feedItem);
        this.attributionService.setInverted(true);
        // The caret is switched on only when hideCaretIcon is false; this method never switches it
        // off.
        if (!feedItem.hideCaretIcon)
            this.attributionService.setCaretEnabled(true);

        this.name.setText(feedItem.title);

        // The byline is the byline format string filled with the author's display name. A null
        // name hides the view with GONE, so it takes no space.
        if (feedItem.authorDisplayName != null) {
            this.author.setText(Format.format(getResources().getString(R.string.toc_magazine_byline), feedItem.authorDisplayName));
            this.author.setVisibility(View.VISIBLE);
        }
        else
            this.author.setVisibility(View.GONE);

        FeedSectionLink sectionLink = feedItem.getDetailSectionLink();

        // The description comes from the item's own section field, not from the Section argument.
        // A null item section or a null description hides the view.
        final String descriptionString = feedItem.section == null ? null : feedItem.section.description;
        if (descriptionString != null) {
            this.description.setText(descriptionString);
            this.description.setVisibility(View.VISIBLE);
        }
        else
            this.description.setVisibility(View.GONE);

        this.followButton.reset();
        this.followButton.setInverted(true);
        this.followButton.setSectionLink(sectionLink);

        this.itemActionBar.setInverted(true);
        this.itemActionBar.bindItem(section, feedItem);
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public void setBlend(boolean blend) {
        return;
    }

    public void setIsFullBleed(boolean isFullBleed) {
        // The top padding is the action bar height only for a full-bleed card on a phone, and 0
        // otherwise. The other three sides are always set to 0, which replaces any padding from
        // the layout.
        int topPadding = 0;
        if (isFullBleed && FlipboardApplication.instance.isPhone()) {
            topPadding = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        }
        contentContainer.setPadding(0, topPadding, 0, 0);
    }
}
