/*
 * Toast whose view is an inflated layout with an optional icon and a line of text, centred
 * vertically. setIcon hides the image for resource id 0 and shows it for any other id. The static
 * helpers ignore a null activity, and otherwise post a runnable through
 * FlipboardManager.runOnUiThread that shows the activity's message banner with a success icon, an
 * error icon or icon id 0.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtil;

public final class ImageToast extends Toast {
    private final ImageView imageView;
    public final ViewGroup root;
    private final TextView textView;

    public ImageToast(Context context, String text) {
        super(context);
        this.root = new FrameLayout(context);
        View.inflate(context, R.layout.toast_layout, this.root);
        setView(this.root);
        this.imageView = (ImageView) this.root.findViewById(R.id.image);
        this.textView = (TextView) this.root.findViewById(R.id.text);
        // Starts with no icon; showWithIcon or setIcon adds one.
        setIcon(0);
        setText((CharSequence) text);
        // 16 is Gravity.CENTER_VERTICAL, with no x or y offset.
        setGravity(16, 0, 0);
    }

    /**
     * The byte argument is ignored; it only selects this overload.
     */
    public ImageToast(Context context, String text, byte ignored) {
        this(context, text);
    }

    public ImageToast(Context context) {
        this(context, null, (byte) 0);
    }

    public static void showSuccessToast(FlipboardActivity activity, String text) {
        if (activity != null) {
            FlipboardManager.sharedInstance.runOnUiThread(new ShowSuccessRunnable(activity, text));
        }
    }

    public static void showErrorToast(FlipboardActivity activity, String text) {
        if (activity != null) {
            FlipboardManager.sharedInstance.runOnUiThread(new ShowErrorRunnable(activity, text));
        }
    }

    public static void showInfoToast(FlipboardActivity activity, String text) {
        if (activity != null) {
            FlipboardManager.sharedInstance.runOnUiThread(new ShowInfoRunnable(activity, text));
        }
    }

    @Override
    public final void setText(int resId) {
        // Does nothing when the inflated layout has no view with the text id.
        if (this.textView != null) {
            ViewUtil.setTextResource(this.textView, resId);
        }
    }

    @Override
    public final void setText(CharSequence text) {
        if (this.textView != null) {
            ViewUtil.setText(this.textView, text);
        }
    }

    public final void setIcon(int resId) {
        if (this.imageView != null) {
            // Id 0 means no icon: the image is set to GONE (8) so it takes no space; any other id
            // makes it VISIBLE (0) first.
            if (resId != 0) {
                this.imageView.setVisibility(0);
                this.imageView.setImageResource(resId);
                return;
            }
            this.imageView.setVisibility(8);
        }
    }

    /**
     * Sets the icon before the text and shows last, so the toast appears with both already
     * applied.
     */
    public final void showWithIcon(int resId, String text) {
        setIcon(resId);
        setText((CharSequence) text);
        show();
    }

    @Override
    public final void show() {
        super.show();
        this.root.setVisibility(0);
    }
}
