/*
 * A tablet page item that shows only the section's profile header. bindSection passes the section
 * to the header, measure offers the header the same specs, and layout places it from the top,
 * inside the padding.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;
import flipboard.gui.FLViewGroup;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.header.ProfileHeaderView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The profile page's bio on tablets (inflated from profile_bio_layout): the profile header of the
 * section, at the top of the page.
 */
public class ProfileBioItemView extends FLViewGroup implements DetailItem {
    ProfileHeaderView profileHeaderView;
    private FeedItem item;

    public ProfileBioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast fails at inflation if header_view is not a ProfileHeaderView.
        profileHeaderView = (ProfileHeaderView) findViewById(R.id.header_view);
    }

    @Override
    public void bindSection(Section section, FeedItem item) {
        // The item is kept even when the section is null, so getItem still returns it.
        this.item = item;
        // A null section leaves the header as it is.
        if (section != null) {
            profileHeaderView.setItem(section);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setBlend(boolean blend) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildView(profileHeaderView, widthMeasureSpec, heightMeasureSpec);
        // The view fills whatever size it is offered, whatever the measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutVerticalTop(profileHeaderView, getPaddingTop(), getPaddingLeft(), right - left - getPaddingRight(), 1);
    }
}
