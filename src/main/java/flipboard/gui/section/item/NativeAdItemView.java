/*
 * Wraps a feed item view to show a native ad. setChildView puts a DetailItem view inside the
 * center container, and bindSection binds that child to the ad's refersTo item, then hooks up
 * either the Facebook ad's interaction tracking or Google ad click handling. The call-to-action
 * button just clicks the child, and a Google ad impression is recorded when scrolling goes idle.
 * setChildView must run after inflation has bound container and before bindSection.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.formats.NativeContentAd;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.ScrollStateListener;
import flipboard.gui.item.DetailItem;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.Section;
import flipboard.toolbox.StringUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NativeAdItemView extends LinearLayout implements View.OnClickListener, ScrollStateListener, DetailItem {

    FeedItem item;
    View childView;
    @Bind(R.id.item_native_ad_center_container) ViewGroup container;
    @Bind(R.id.item_native_ad_call_to_action) FLButton callToActionButton;

    public NativeAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setChildView(View view) {
        childView = view;
        container.addView(view);
    }

    @Override
    public final void bindSection(Section section, FeedItem item) {
        this.item = item;
        ((DetailItem) childView).bindSection(section, item.refersTo);
        if (item.facebookNativeAd != null) {
            final com.facebook.ads.NativeAd ad = item.facebookNativeAd;
            List<View> list = new ArrayList<View>();
            // The Facebook ad collects the views it will handle clicks on, and those are
            // registered together with this card.
            ad.collectViews(list, this);

            ad.registerViewForInteraction(this, list);
        } else if(item.googleNativeAd != null) {
            // For Google ads, clicks on this card and on the child both go to onClick.
            setOnClickListener(this);
            childView.setOnClickListener(this);
        }

        String callToAction = item.refersTo.getCallToActionText();
        // Null or empty call-to-action text hides the button.
        if (!StringUtil.isEmpty(callToAction)) {
            callToActionButton.setText(callToAction);
            callToActionButton.setVisibility(VISIBLE);
        } else {
            callToActionButton.setVisibility(GONE);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setBlend(boolean b) {

    }

    @OnClick(R.id.item_native_ad_call_to_action)
    void onCallToActionClick() {
        // Forwarding to the child means that for Google ads a button tap reaches onClick through
        // the child's listener.
        childView.performClick();
    }

    @Override
    public void onClick(View v) {
        // Chooses one of two type strings, the second when the Google ad is a NativeContentAd. It
        // records the flintAd click value and tracking URLs before passing the type to the ad's
        // performClick, so both googleNativeAd and flintAd must be non-null.
        String adType  = "2004";
        if(item.googleNativeAd instanceof NativeContentAd) {
            adType = "1002";
        }

        FLAdManager.trackClick(item.flintAd.click_value, item.flintAd.click_tracking_urls);
        Log adLog = FLAdManager.log;
        item.googleNativeAd.performClick(adType);
    }

    @Override
    public final void onStateChanged(boolean isScrolling, int scrollState) {
        // An impression is recorded only when the listener reports scrolling together with the
        // idle state, and only for Google ads.
        if (isScrolling && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (item.googleNativeAd != null) {
                item.googleNativeAd.recordImpression();
            }
        }
    }
}
