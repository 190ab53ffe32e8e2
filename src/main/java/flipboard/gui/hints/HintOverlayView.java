/*
 * Full-screen overlay that places one content view horizontally centred, below the anchor when the
 * anchor sits in the upper half and above it otherwise. show records anchor and content, adds
 * content as the only child and attaches the overlay to the activity. Measuring and layout
 * dereference both, so show must run before the first layout pass. hide fades out over 300 ms and
 * removes the overlay once that time has passed.
 */
package flipboard.gui.hints;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtil;

/** Positions a content view above or below an anchor view. */
public final class HintOverlayView extends ViewGroup {
    private final int spacing;
    private View anchor;
    private View content;

    public HintOverlayView(Context context) {
        super(context);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.item_space);
    }

    public final void show(Activity activity, View anchor, View content) {
        this.anchor = anchor;
        this.content = content;
        addView(content);
        activity.addContentView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // this view occupies the full screen
        setMeasuredDimension(width, height);

        // measure the content view to fit below or above the anchor view
        int maxContentWidth = Math.min(width - 2 * spacing, getResources().getDimensionPixelSize(R.dimen.education_hint_max_width));
        // Half the height minus two gaps and half the anchor; for example height 1920, spacing 16
        // and anchor 100 give 960 - 32 - 50 = 878.
        int maxContentHeight = height / 2 - 2 * spacing - anchor.getMeasuredHeight() / 2;
        content.measure(MeasureSpec.makeMeasureSpec(maxContentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(maxContentHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;

        // Index 1 of the returned location is used as the anchor's top edge.
        int[] ctX = ViewUtil.getLocation(anchor);
        int contentY;
        // Compares the anchor's top with half of this overlay's height.
        if (ctX[1] < (b - t) / 2) {
            // anchor view is in top half, so put the content below
            contentY = ctX[1] + anchor.getMeasuredHeight() + spacing;
        } else {
            // Places the content's bottom edge one spacing above the anchor's top.
            contentY = ctX[1] - spacing - content.getMeasuredHeight();
        }
        // Centres horizontally: width 1080 with content 600 gives x = 240.
        int contentX = (width - content.getMeasuredWidth()) / 2;

        content.layout(contentX, contentY, contentX + content.getMeasuredWidth(), contentY + content.getMeasuredHeight());
    }

    /** Fade out, then remove ourselves from the overlay window. */
    public final void hide() {
        animate().alpha(0).setDuration(300).start();
        // The 300 ms delay matches the fade duration; the null parent check makes a second hide,
        // or one after removal elsewhere, do nothing.
        FlipboardManager.sharedInstance.postDelayed(new Runnable() {
            @Override public final void run() {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(HintOverlayView.this);
                }
            }
        }, 300);
    }
}
