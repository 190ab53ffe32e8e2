/*
 * Restyles the Twitter SDK login button to match the app's paper buttons and widens its touch
 * area. Each constructor runs setupAppearance for the icon, background, text size, padding, color
 * and typeface, then sets up the paint. In the layout editor, setupAppearance does nothing but the
 * paint setup still runs. On attach, the typeface is set again. If the parent is a View, a
 * TouchDelegate on the parent then extends taps to a rectangle hitPadding larger on every side.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtil;

/**
 * Paper twitter button
 */
public class FLTwitterLoginButton extends TwitterLoginButton {

    public FLTwitterLoginButton(Context context) {
        super(context);
        setupAppearance();
        ViewUtil.setupPaint(getPaint());
    }

    public FLTwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAppearance();
        ViewUtil.setupPaint(getPaint());
    }

    public FLTwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupAppearance();
        ViewUtil.setupPaint(getPaint());
    }

    private void setupAppearance() {
        // Skipped in the layout editor preview, since it looks up the typeface through
        // FlipboardManager.sharedInstance.
        if (!isInEditMode()) {
            // The same drawable serves as the left compound drawable and, below, as the
            // background.
            setCompoundDrawablesWithIntrinsicBounds(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.paperbutton_twitter, null), null, null, null);
            setBackgroundResource(R.drawable.paperbutton_twitter);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimensionPixelSize(R.dimen.button_text_size));
            // Padding comes from four separate dimension resources, one per side, each in pixels.
            setPadding(getResources().getDimensionPixelSize(R.dimen.button_text_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.button_text_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.button_text_padding_right),
                    getResources().getDimensionPixelSize(R.dimen.button_text_padding_bottom));
            setTextColor(getResources().getColor(R.color.paper_button_text_color));
            // Keeps the label in its given letter case.
            setAllCaps(false);
            setTypeface(FlipboardManager.sharedInstance.getTypefaceByName("normal"));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set again on attach, this time from the manager's normalTypeface field instead of the
        // name lookup.
        setTypeface(FlipboardManager.sharedInstance.normalTypeface);

        // The check guards the cast to View inside the runnable; a parent that is not a View gets
        // no delegate.
        if (View.class.isInstance(getParent())) {
            final int hitPadding =
                    getResources().getDimensionPixelSize(R.dimen.button_hitPadding);
            final View me = this;
            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                public final void run() {
                    final Rect r;
                    final TouchDelegate touchDelegate;
                    // Grow the hit rect by hitPadding
                    r = new Rect();
                    // The hit rect is in the parent's coordinates; e.g. (10,10)-(110,50) with
                    // hitPadding 8 becomes (2,2)-(118,58).
                    me.getHitRect(r);
                    r.right += hitPadding;
                    r.left -= hitPadding;
                    r.top -= hitPadding;
                    r.bottom += hitPadding;
                    // Set the TouchDelegate
                    touchDelegate = new TouchDelegate(r, me);
                    ((View) me.getParent()).setTouchDelegate(touchDelegate);
                }
            });
        }
    }
}
