/*
 * Text view that puts a badge drawable at the end of the text when the verified type is "vip",
 * with a small gap before it; any other value, null included, removes the badge and the gap.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;
import flipboard.toolbox.ViewUtil;

public class UsernameTextView extends FLTextView {
    public UsernameTextView(Context context) {
        super(context);
    }

    public UsernameTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public UsernameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVerifiedType(String verifiedType) {
        int resId = 0;
        if ("vip".equals(verifiedType)) {
            resId = R.drawable.vip_account;
        }
        setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        if (resId != 0) {
            // resId is reused as the gap in pixels, and stays 0 when no badge is shown.
            resId = ViewUtil.toPixelSize(getResources().getDimension(R.dimen.item_space_very_small), getContext());
        }
        setCompoundDrawablePadding(resId);
    }
}
