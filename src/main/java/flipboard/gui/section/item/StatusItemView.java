/*
 * Shows a status post as an attribution row, the status text with coloured links, an optional
 * social attribution row and an item action bar. bindSection must run before the first measure,
 * because onMeasure reads the bound item's text. onMeasure gives the other children their space
 * first. From the area left over and the text length it then estimates whether large, normal or
 * small text fits, and measures the text last. onLayout centres the rows vertically and pins the
 * action bar to the bottom.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.ItemActionBar;
import flipboard.gui.section.SectionChildView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.FLTextUtil;
import flipboard.util.Log;

/**
 * A view class for status items.
 */
public class StatusItemView extends ViewGroup implements DetailItem {
    @Bind(R.id.status_text) public FLTextView statusText;
    @Bind(R.id.attribution) public SectionChildView attribution;
    @Bind(R.id.status_item_attribution_social) public SectionChildView attributionSocial;
    @Bind(R.id.status_item_item_action_bar) ItemActionBar itemActionBar;

    /**
     * The gap in pixels between the attribution and the text, read at construction. Measure and
     * layout both use it, so they agree.
     */
    final private int miniSpace = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    Section section;
    FeedItem feedItem;

    public StatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size inside the padding. Each child's measured height is then subtracted, leaving
        // the room for the status text.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        attribution.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        height -= attribution.getMeasuredHeight() + miniSpace;

        itemActionBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        height -= itemActionBar.getMeasuredHeight();

        if (attributionSocial.getVisibility() != View.GONE) {
            attributionSocial.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            height -= attributionSocial.getMeasuredHeight();
        }

        height = Math.max(height, 0);

        float density = getResources().getDisplayMetrics().density;
        // Area in square dp: for example, 1080 by 1500 px at density 3 is 360 by 500 dp, which
        // gives 180000.
        float areaDp = (width / density) * (height / density);

        int fontLargeArea = 0;
        int fontNormalArea = 0;
        String message = feedItem.getOriginal().getPlainText();
        if (message != null) {
            int fontLarge = (int) (FlipboardApplication.instance.getResources().
                    getDimensionPixelSize(R.dimen.section_status_text_large) / density);
            int fontNormal = (int) (FlipboardApplication.instance.getResources().
                    getDimensionPixelSize(R.dimen.section_status_text_normal) / density);
            // Each glyph is assumed to be 0.8 of the font size wide. At 360 dp and a 24 dp font,
            // 360 / 24 / 0.8 = 18.75, truncated to 18, so a 100-character message needs ceil(100 /
            // 18) = 6 lines.
            int largeWidthChars = (int) ((width / density) / fontLarge / 0.8f);
            int normalWidthChars = (int) ((width / density) / fontNormal / 0.8f);

            int largeLinesNeeded = (int) Math.ceil((float) message.length() / largeWidthChars);
            int normalLinesNeeded = (int) Math.ceil((float) message.length() / normalWidthChars);


            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // Account for the user's scaled text size setting; this is only an estimate of the needed area.
            fontLargeArea = (int) (fontLarge * (largeLinesNeeded * (width / density)) * metrics.scaledDensity / density);
            fontNormalArea = (int) (normalLinesNeeded * (width / density) * fontNormal * metrics.scaledDensity / density);

        }

        // With those numbers, and scaledDensity equal to density, the large estimate is 24 x 6 x
        // 360 = 51840. 180000 meets that estimate and exceeds 160000, so large text is chosen.
        // With no message both estimates stay 0, so the choice rests on the 160000 threshold
        // alone.
        if (areaDp >= fontLargeArea && areaDp > 160000f) {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.section_status_text_large));
        } else if (areaDp >= fontNormalArea) {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.section_status_text_normal));
        } else {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.section_status_text_small));
        }

        statusText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    void setTextSizes(int textSize) {
        statusText.setMargins(0, textSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // Centres the stack: with a 1000 px height, attribution 100, gap 8, text 400, bar 120 and
        // social 0, y = (1000 - 628) / 2 = 186.
        int y = (height - (attribution.getMeasuredHeight()
                + miniSpace + statusText.getMeasuredHeight() + itemActionBar.getMeasuredHeight()
                + attributionSocial.getMeasuredHeight())) / 2;
        int x = getPaddingLeft();

        attribution.layout(x, y, x + attribution.getMeasuredWidth(), y + attribution.getMeasuredHeight());

        y += attribution.getMeasuredHeight() + miniSpace;
        statusText.layout(x, y, x + statusText.getMeasuredWidth(), y + statusText.getMeasuredHeight());

        y += statusText.getMeasuredHeight();

        if (attributionSocial.getVisibility() != View.GONE) {
            attributionSocial.layout(x, y, x + attributionSocial.getMeasuredWidth(), y + attributionSocial.getMeasuredHeight());
        }

        // The action bar sits on the bottom edge wherever the stack ended.
        y = height - itemActionBar.getMeasuredHeight();
        itemActionBar.layout(0, y, x + itemActionBar.getMeasuredWidth(), y + itemActionBar.getMeasuredHeight());
    }

    @Override
    public final void bindSection(final Section section, final FeedItem feedItem) {
        this.feedItem = feedItem;
        this.section = section;
        // For a non-status item only a warning is logged; the item is still stored, and the views
        // keep what they last showed.
        if (!feedItem.isStatus()) {
            Log.mainLog.warn("StatusItemView got a FeedItem that is not a status: %s", feedItem);
        } else {
            setTag(feedItem);

            FeedItem status = feedItem.getOriginal();

            String title = status.getPlainText();
            // An empty plain text falls back to the status's first URL, when it has one.
            if (TextUtils.isEmpty(title) && status.urls != null && !status.urls.isEmpty()) {
                title = status.urls.get(0);
            }
            statusText.setText(FLTextUtil.toLinkedTextWithColor(title, null, null, getResources().getColor(R.color.link_blue)));
            attribution.bindSection(section, feedItem);

            itemActionBar.bindItem(section, feedItem);

            // The social row is bound to the original status, not to the wrapping item. When
            // hidden it is GONE, so onMeasure skips it.
            if (feedItem.hasDoubleChinAttribution()) {
                attributionSocial.setVisibility(View.VISIBLE);
                attributionSocial.bindSection(section, status);
            } else {
                attributionSocial.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public void setBlend(boolean blend) {
        return;
    }
}
