/*
 * GridView subclass that catches IllegalArgumentException thrown during detach and reports it to
 * the crash handler with a log of attach and detach calls, and that measures with an effectively
 * unlimited height.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import flipboard.service.HockeyAppCrashListener;

import net.hockeyapp.android.ExceptionHandler;

public class FLGridView extends GridView {
    /**
     * One "+" is added per attach and one "-" per detach; for example "+-+-" means two full
     * cycles, and this string goes into the crash report.
     */
    String attachState = "";

    public FLGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLGridView(Context context) {
        super(context);
    }

    public FLGridView(Context context, AttributeSet attrs, int inflatorfromResource) {
        super(context, attrs, inflatorfromResource);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachState += "+";
    }

    /*
     * Detaching can throw when the adapter observer is null; report it instead of crashing.
     */
    @Override
    protected void onDetachedFromWindow() {
		attachState += "-";
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException ex) {
			ExceptionHandler.saveException(new IllegalArgumentException("java.lang.IllegalArgumentException: The observer is null. (caught)"), new HockeyAppCrashListener() {
				@Override
				public final String getExtraInfo() {
					return "attach: " + attachState;
				}
			});
		}
	}

    /*
     * Measures with an effectively unbounded height so every row is laid out.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int unusued) {
        // Shifting by two keeps the size inside the 30 bits a MeasureSpec reserves for size, since
        // the top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
