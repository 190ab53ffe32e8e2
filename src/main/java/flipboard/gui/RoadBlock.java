/*
 * Fills a blocking page from one service's metering config and logs how the page was left.
 * onFinishInflate must run before setService, because setService writes into the child views found
 * there. setService sets the background, sign-in link, read-count text, explanation text and logo.
 * A forced scroll-state change to 0 marks the page as shown. On detach, a shown page sends one
 * display_page event carrying the service and the exit path.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringViewable;

public class RoadBlock extends FrameLayout implements ScrollStateListener, MeteringViewable {
    private FLImageView backgroundImage;
    private FLStaticTextView readCountText;
    private FLStaticTextView explanationText;
    private FLTextView signInLink;
    @Bind(R.id.road_block_logo) public FLImageView serviceLogo;

    private String serviceId;
    private boolean hasBeenShown;
    /**
     * Becomes the event's method field on detach; it stays cancel unless setExitPath is called
     * first.
     */
    private MeteringHelper.ExitPath exitPath = MeteringHelper.ExitPath.cancel;

    public RoadBlock(Context context) {
        super(context);
    }

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoadBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setService(String serviceId) {
        this.serviceId = serviceId;
        ConfigService service = FlipboardManager.sharedInstance.getConfigService(serviceId);
        backgroundImage.setImage(service.meteringRoadblockBackgroundUrl);

        String signInText = Format.format(getResources().getString(R.string.sign_in_link_format), service.displayName());
        signInLink.setText(signInText);

        String meterText = MeteringHelper.getStatusMessage(service);
        // Status and explanation formats may be null; in that case these text views keep whatever
        // text they had before.
        if (meterText != null) {
            // The per-session maximum fills the first two format arguments, and the display name
            // fills the third.
            readCountText.setText(Format.format(meterText, service.meteringMaxArticleCountPerSession, service.meteringMaxArticleCountPerSession, service.displayName()));
        }

        String explanation = MeteringHelper.explanationFormat(service);
        if (explanation != null) {
            explanationText.setText(Format.format(explanation, service.meteringMaxArticleCountPerSession));
        }
        serviceLogo.setImage(service.meteringPartnerLogo);
        // The logo carries the service id as its tag, so code holding only the view can read the
        // service back.
        serviceLogo.setTag(serviceId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundImage = (FLImageView) findViewById(R.id.background_image);
        readCountText = (FLStaticTextView) findViewById(R.id.read_count);
        explanationText = (FLStaticTextView) findViewById(R.id.explanation);
        signInLink = (FLTextView) findViewById(R.id.sign_in_link);
        signInLink.setPaintFlags(signInLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Both links carry this RoadBlock as their tag, so a handler that reads the clicked view's
        // tag reaches the page.
        signInLink.setTag(this);

        FLTextView subscribeLink = (FLTextView) findViewById(R.id.subscribe_link);
        subscribeLink.setPaintFlags(subscribeLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        subscribeLink.setTag(this);
        // serviceLogo is bound only here, after inflation; setService reads it, so setService must
        // come after this call.
        ButterKnife.bind(this);
    }

    @Override
    public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
    }

    @Override
    public MeteringHelper.MeteringViewUsageType getViewType() {
        return MeteringHelper.MeteringViewUsageType.roadblockPage;
    }

    @Override
    public String getService() {
        return serviceId;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A page that was attached but never marked as shown sends no event.
        if (hasBeenShown) {
            UsageEvent.create(UsageEvent$EventAction.display_page, UsageEvent$EventCategory.partner)
                    .set(UsageEvent$CommonEventData.target_id, serviceId)
                    .set(UsageEvent$CommonEventData.display_style, MeteringHelper.MeteringViewUsageType.roadblockPage)
                    .set(UsageEvent$CommonEventData.method, exitPath)
                    .submit();
        }
    }

    @Override
    public final void onStateChanged(boolean force, int state) {
        // Only a forced change to state 0 counts as shown, and the flag is never reset.
        if (force && state == 0) {
            hasBeenShown = true;
        }
    }
}
