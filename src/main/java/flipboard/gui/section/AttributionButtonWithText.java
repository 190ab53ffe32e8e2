/*
 * Icon-and-count button used for like, comment, share and flip actions. updateAppearance chooses
 * the icon and colours, and setNumber shows or hides the count. Both use icon and label found in
 * onFinishInflate, so they must run only after inflation.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.model.ConfigService;
import flipboard.util.FlipboardUtil;

public class AttributionButtonWithText extends LinearLayout {
    public FLChameleonImageView icon;
    public FLLabelTextView label;
    private int number;

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.icon = (FLChameleonImageView) findViewById(R.id.image);
        this.label = (FLLabelTextView) findViewById(R.id.text);
    }

    public AttributionButtonWithText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void updateAppearance(ConfigService configService, AttributionButtonWithText$Type type, boolean active, boolean inverted) {
        // Like, comment and share icons vary with the service config; the flip icon does not.
        switch (type) {
            case like:
                this.icon.setImageResource(FlipboardUtil.getSocialLikeIconRes(configService));
                break;
            case comment:
                this.icon.setImageResource(FlipboardUtil.getSocialReplyIconRes(configService));
                break;
            case share:
                this.icon.setImageResource(FlipboardUtil.getSocialShareIconRes(configService));
                break;
            case flip:
                this.icon.setImageResource(FlipboardUtil.getSocialFlipIconRes());
                break;
        }
        FlipboardUtil.styleAttributionView(this.icon, inverted, active);
        // Active state wins over inversion: an active inverted button still gets the link-blue
        // label.
        if (active) {
            this.label.setTextColor(getResources().getColor(R.color.link_blue));
        } else if (inverted) {
            this.label.setTextColor(getResources().getColor(R.color.white));
        } else {
            this.label.setTextColor(getResources().getColor(R.color.grey_text_attribution));
        }
    }

    public void setNumber(int i) {
        this.number = i;
        // Only positive counts are shown. Zero or a negative count hides the label entirely with
        // visibility 8, which is GONE.
        if (i > 0) {
            this.label.setVisibility(0);
            this.label.setText(String.valueOf(i));
            return;
        }
        this.label.setVisibility(8);
    }
}
