/*
 * Renders one numbered post entry as a number, a title and an excerpt. On tablets the number sits
 * left of the text; otherwise it sits above it. onMeasure chooses that arrangement and stores it,
 * and onLayout reads the stored choice, so layout relies on a prior measure. bindSection writes
 * the number that setNumber last stored, so setNumber has to come first for the right number to
 * show.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.CoverHelper;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class PostItemEnumeratedView extends ViewGroup implements DetailItem {
    FLStaticTextView titleView;
    FLStaticTextView excerptView;
    FLStaticTextView numberView;
    private final int itemSpace;
    private Layout layout;
    private int number;
    FeedItem item;

    public PostItemEnumeratedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        // Phones get itemSpace padding on every side, which measure and layout then subtract or
        // start from.
        if (FlipboardApplication.instance.isPhone()) {
            setPadding(itemSpace, itemSpace, itemSpace, itemSpace);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);

        titleView = (FLStaticTextView) findViewById(R.id.title);
        excerptView = (FLStaticTextView) findViewById(R.id.excerpt);
        numberView = (FLStaticTextView) findViewById(R.id.post_number);
    }

    @Override
    public final void bindSection(Section section, FeedItem item) {
        this.item = item;
        // The item is also kept as the view tag, where code holding only the view can read it.
        setTag(item);

        String title = CoverHelper.getCoverTitle(item);
        titleView.setText(title);

        String text = CoverHelper.getSubtitle(item);
        excerptView.setText(text);

        // Uses the stored number as it is now; a later setNumber call will not update the text
        // until the next bindSection.
        numberView.setText(String.valueOf(number));
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setBlend(boolean isInBlend) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
        // The number is measured with no limit, and its size then comes out of the width (tablet)
        // or the height (phone) that the text can use.
        numberView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int availableHeight = height - getPaddingTop() - getPaddingBottom();
        if (FlipboardApplication.instance.tablet) {
            layout = Layout.numberLeft;
            availableWidth -= numberView.getMeasuredWidth() + itemSpace;
        } else {
            layout = Layout.numberTop;
            availableHeight -= numberView.getMeasuredHeight();
        }
        titleView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));

        // The excerpt gets what remains below the title and one itemSpace gap; for example 400 -
        // 120 - 16 = 264 pixels as its AT_MOST height.
        availableHeight -= titleView.getMeasuredHeight() + itemSpace;

        excerptView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        // Layout numbers
        int textLeft = left + numberView.getMeasuredWidth();
        int textTop = top + numberView.getMeasuredHeight();
        // The number always sits at the top-left padding corner; its right and bottom edges become
        // the anchors for the text.
        numberView.layout(left, top, textLeft, textTop);

        if (layout == Layout.numberLeft) {
            // Number is on the left
            left = textLeft + itemSpace;
        } else {
            // Number is on top
            top = textTop;
        }

        // The title, and the excerpt after it, are placed with their measured sizes and an
        // itemSpace gap between them.
        textTop = top + titleView.getMeasuredHeight();
        titleView.layout(left, top, left + titleView.getMeasuredWidth(), textTop);

        top = textTop + itemSpace;
        textTop = top + excerptView.getMeasuredHeight();
        excerptView.layout(left, top, left + excerptView.getMeasuredWidth(), textTop);
    }

    enum Layout {
        numberLeft, numberTop
    }
}
