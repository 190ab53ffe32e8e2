/*
 * A full-page view for a partner's metered article that finds its title, section, byline, read
 * count and sign-in views after inflation and underlines the sign-in link. It records whether it
 * was ever shown through onStateChanged and which exit path was taken through setExitPath. When it
 * leaves the window it submits one display_page usage event with the service, the view type and
 * that exit path, but only if it was shown.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringViewable;

/**
 * The page shown before an article that counts against a partner's meter: the article's title,
 * section and byline, how many articles were read, and a sign-in link. Its creator fills the
 * views. Like RoadBlock it reports a usage event on detach, only if it was shown.
 */
public class Interstitial extends FrameLayout implements ScrollStateListener, MeteringViewable {
    public FLImageView backgroundImage;
    public FLImageView serviceLogo;
    public FLTextView titleView;
    public FLTextView sectionTitleView;
    public FLTextView bylineView;
    public FLTextView statusView;
    public FLTextView signInView;
    /** The service whose meter the article counts against. */
    public String contentService;
    /** The articles read this period when the interstitial was made. */
    public int readCount;

    /**
     * Set only by onStateChanged, never cleared; it decides whether the detach event is sent.
     */
    private boolean hasBeenShown;
    /**
     * Defaults to cancel, so leaving without any exit path being set is logged as a cancel.
     */
    private MeteringHelper.ExitPath exitPath = MeteringHelper.ExitPath.cancel;

    public Interstitial(Context context) {
        super(context);
    }

    public Interstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts assume the layout holds these ids with these view types.
        backgroundImage = (FLImageView) findViewById(R.id.background_image);
        serviceLogo = (FLImageView) findViewById(R.id.interstitial_logo);
        titleView = (FLTextView) findViewById(R.id.title);
        sectionTitleView = (FLTextView) findViewById(R.id.section_title);
        bylineView = (FLTextView) findViewById(R.id.byline);
        statusView = (FLTextView) findViewById(R.id.read_count);
        signInView = (FLTextView) findViewById(R.id.sign_in_link);
        // OR-ing the flag adds the underline and keeps the paint flags already set.
        signInView.setPaintFlags(signInView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The tag carries this interstitial so a click handler on the link can find its owner.
        signInView.setTag(this);
    }

    @Override
    public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
    }

    @Override
    public MeteringHelper.MeteringViewUsageType getViewType() {
        return MeteringHelper.MeteringViewUsageType.interstitialPage;
    }

    @Override
    public String getService() {
        return contentService;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A page that was built but never became the current page reports nothing.
        if (hasBeenShown) {
            UsageEvent.create(UsageEvent$EventAction.display_page, UsageEvent$EventCategory.partner)
                    .set(UsageEvent$CommonEventData.target_id, contentService)
                    .set(UsageEvent$CommonEventData.display_style, MeteringHelper.MeteringViewUsageType.interstitialPage)
                    .set(UsageEvent$CommonEventData.method, exitPath)
                    .submit();
        }
    }

    @Override
    public final void onStateChanged(boolean force, int state) {
        // Only a forced change to state 0, the interstitial becoming the current page, counts as
        // shown.
        if (force && state == 0) {
            hasBeenShown = true;
        }
    }
}
