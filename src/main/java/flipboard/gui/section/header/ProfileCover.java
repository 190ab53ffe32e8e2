/*
 * Profile section header: a ProfileHeaderView on top and, below it, either a magazine cover pager
 * with a carousel laid over it or an empty-state text. bindSection stores the section and item,
 * fills the header and subscribes ProfileCover$1 to the section's sidebar observable; that
 * listener picks which state is visible and sets itemCount. The carousel uses this class as its
 * view adapter, so getView builds magazine tiles for positions below four and an end card from
 * four on. Metric taps in the header come back through onMetricClicked.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.CarouselView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.ItemViewAdapter;
import flipboard.gui.SyncedViewPager;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.component.MetricClickListener;
import flipboard.model.FeedItem;
import flipboard.model.Metric;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.util.FlipboardNavigator;

import java.util.Arrays;
import java.util.List;

public class ProfileCover extends FLViewGroup implements ItemViewAdapter, DetailItem, MetricClickListener {
    @Bind(R.id.header_view)
    protected ProfileHeaderView profileHeaderView;
    @Bind(R.id.magazine_background_container)
    protected View backgroundContainer;
    @Bind(R.id.magazine_background_pager)
    protected SyncedViewPager magazineCoverPager;
    @Bind(R.id.magazine_carousel)
    protected CarouselView magazineCarouselView;
    @Bind(R.id.empty_state_text)
    protected TextView emptyStateTextView;
    /**
     * The header's metric bar is told only these types are clickable; each has a case in
     * onMetricClicked.
     */
    private static final List<String> metricTypes = Arrays.asList("magazineCount", "follower", "favorite");
    Section section;
    /**
     * Total magazines in the chosen group, set by ProfileCover$1; getView subtracts the four tiles
     * to get the end card's count.
     */
    int itemCount;
    /**
     * Loaded once in onFinishInflate and used by getView for the end card's text.
     */
    private String moreMagazinesFormat;
    private String oneMoreMagazineText;
    private FeedItem item;

    public ProfileCover(Context context) {
        super(context);
    }

    public ProfileCover(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ProfileCover(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first, because the following lines use the bound fields.
        ButterKnife.bind(this);
        profileHeaderView.setOnMetricClickListener(this);
        // The carousel asks this view for item types and views through getItemType and getView.
        magazineCarouselView.setViewAdapter(this);
        moreMagazinesFormat = getResources().getString(R.string.n_more_magazines);
        oneMoreMagazineText = getResources().getString(R.string.one_more_magazine);

        // On small screens, those where ViewUtil.getScreenSize() is 560 or less, the header
        // subtitle is capped at two lines.
        if (ViewUtil.getScreenSize() <= 560) {
            profileHeaderView.subtitleTextView.setMaxLines(2);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header is measured first because its height is taken off the space given to the
        // content below.
        measureChildWithMargins(profileHeaderView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        // Worked example: height size 1000, padding 20 top and 20 bottom, header 300 tall, so the
        // content gets exactly 660.
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() - profileHeaderView.getMeasuredHeight(), MeasureSpec.EXACTLY);

        // Only the views of the visible state are measured; the empty-state check relies on
        // ProfileCover$1 having set it to GONE.
        if (emptyStateTextView.getVisibility() == GONE) {
            backgroundContainer.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            magazineCarouselView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        } else {
            emptyStateTextView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = r - l;
        int contentLeft = getPaddingLeft();
        int contentRight = width - getPaddingRight();
        int verticalOffset = getPaddingTop();

        // The header's returned extent is added so the content starts just below it.
        verticalOffset += layoutVerticalTop(profileHeaderView, verticalOffset, contentLeft, contentRight, 1);

        if (emptyStateTextView.getVisibility() == GONE) {
            // Background and carousel get the same top offset, so the carousel lies over the cover
            // pager.
            layoutVerticalTop(backgroundContainer, verticalOffset, contentLeft, contentRight, 1);
            layoutVerticalTop(magazineCarouselView, verticalOffset, contentLeft, contentRight, 1);
        } else {
            layoutVerticalTop(emptyStateTextView, verticalOffset, contentLeft, contentRight, 1);
        }
    }

    @Override
    public final int getItemType(int position) {
        return getCardType(position);
    }

    @Override
    public void setBlend(boolean blend) {
    }

    @Override
    public List<String> getClickableMetricTypes() {
        return metricTypes;
    }

    @Override
    public final void onMetricClicked(Metric metric) {
        // metric.type must not be null, because a switch on a String throws on null; types not
        // listed do nothing.
        switch (metric.type) {
            case "magazineCount":
                FlipboardNavigator.openSectionDetails(getContext(), section, UsageEvent$SectionNavFrom.profile.name());
                break;
            case "follower":
                // Followers and likes open only when the section and its user id are known.
                if (section != null && section.tocSection.userid != null) {
                    FlipboardNavigator.openFollowers(getContext(), section.tocSection.userid, section.tocSection.authorDisplayName, metric.raw);
                }
                break;
            case "favorite":
                if (section != null && section.tocSection.userid != null) {
                    FlipboardNavigator.openLikes((FlipboardActivity) getContext(), section.tocSection.userid, "profile");
                }
                break;
        }
    }

    @Override
    public final View getView(Object data, int position, View convertView, ViewGroup parent) {
        FeedItem item = (FeedItem) data;
        switch (getCardType(position)) {
            case 1:
                ProfileCover$MagazineCarouselTileEndCardHolder endHolder;
                // A recycled view's tag is cast to this holder class, so convertView must come
                // from the same card type.
                if (convertView != null) {
                    endHolder = (ProfileCover$MagazineCarouselTileEndCardHolder) convertView.getTag();
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.magazine_carousel_tile_end_card, null);
                    endHolder = new ProfileCover$MagazineCarouselTileEndCardHolder(this, convertView);
                    convertView.setTag(endHolder);
                }
                // With at most five items shown, the end card sits at position 4 and counts what
                // lies past the four tiles: itemCount 5 gives 1 and the single-magazine text,
                // while 12 gives 8 through the format string.
                int remaining = itemCount - 4;
                String moreText = (remaining == 1 ? oneMoreMagazineText : Format.format(moreMagazinesFormat, remaining));
                endHolder.moreTextView.setText(moreText);
                break;
            default:
                ProfileCover$MagazineCarouselTileHolder holder;
                if (convertView != null) {
                    holder = (ProfileCover$MagazineCarouselTileHolder) convertView.getTag();
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.magazine_carousel_tile, null);
                    holder = new ProfileCover$MagazineCarouselTileHolder(this, convertView);
                    convertView.setTag(holder);
                }

                // item is set here so the holder's click handler opens the magazine now displayed.
                holder.item = item;
                holder.titleTextView.setText(item.getTitle());
                holder.descriptionTextView.setText(item.getDescription());
                break;
        }
        return convertView;
    }

    // The first four positions are magazine tiles, later ones show the end card.
    private static int getCardType(int i) {
        return i < 4 ? 0 : 1;
    }

    @Override
    public final void bindSection(final Section section, final FeedItem item) {
        // A null section is ignored, and the previously bound section and item stay in place.
        if (section != null) {
            this.section = section;
            this.item = item;
            profileHeaderView.setItem(section);
            // ProfileCover$1 sets the carousel or empty state from the groups this observable
            // emits.
            section.getSidebarObservable().subscribe(new ProfileCover$1(this, item, section));
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
