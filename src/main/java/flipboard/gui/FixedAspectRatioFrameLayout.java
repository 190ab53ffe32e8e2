/*
 * A FrameLayout that forces its measured size to a width-to-height ratio, optionally capped by
 * maxWidth and maxHeight. onMeasure first applies the caps. It then shrinks whichever side is too
 * long for the ratio, or derives a zero side from the other. Children are then measured with both
 * sizes as EXACTLY specs. The fields are filled by Barber from the FixedAspectRatioFrameLayout
 * styleable in the attribute constructors, and setAspectRatio changes the ratio at runtime.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.AppStyleable;
import io.sweers.barber.Barber;

/**
 * FrameLayout that provides for the ability to have a fixed
 * aspect ratio for its contents.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {

    /**
     * Width divided by height: 1 is square and 2 is twice as wide as tall.
     */
    float aspectRatio = 1.0f;
    /**
     * -1 means no cap; any value of 0 or more caps the height.
     */
    int maxHeight = -1;
    int maxWidth = -1;

    public FixedAspectRatioFrameLayout(Context context) {
        // Not styled by Barber, so the ratio stays 1 with no caps until setAspectRatio is called.
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Barber.style(this, attrs, AppStyleable.FixedAspectRatioFrameLayout, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Barber.style(this, attrs, AppStyleable.FixedAspectRatioFrameLayout, defStyleAttr,
                defStyleRes);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0 so Barber styling still runs.
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (maxWidth >= 0) {
            // In UNSPECIFIED mode the cap is used even when it is larger than the given size.
            if (width > maxWidth || MeasureSpec.getMode(widthMeasureSpec)
                    == MeasureSpec.UNSPECIFIED) {
                width = maxWidth;
            }
        }
        if (maxHeight >= 0) {
            if (height > maxHeight || MeasureSpec.getMode(heightMeasureSpec)
                    == MeasureSpec.UNSPECIFIED) {
                height = maxHeight;
            }
        }
        if (width > 0) {
            if (height > 0) {
                // Too wide for the ratio: width 300, height 300 and ratio 1.5 give a height of 300
                // / 1.5 = 200.
                if (aspectRatio > ((float) width / (float) height)) {
                    // cap height to maintain aspect ratio within width bounds
                    height = (int) (width / aspectRatio);
                } else if (aspectRatio < ((float) width / (float) height)) {
                    // cap width to maintain aspect ratio within height bounds
                    width = (int) (aspectRatio * height);
                }
            } else {
                // base height on width and aspect ratio
                height = (int) (width / aspectRatio);
            }
        } else if (height > 0) {
            // base width on height and aspect ratio
            width = (int) (aspectRatio * height);
        }
        // EXACTLY specs make the frame and its match-parent children take exactly these sizes,
        // whatever mode the parent gave.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio) {
        // Layout is requested only when the ratio actually changes.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
