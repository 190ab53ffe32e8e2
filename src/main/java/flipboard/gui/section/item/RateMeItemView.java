/*
 * A full-card prompt that asks the user to rate the app, bound as a feed item on a brand-red
 * background. The yes button saves the answer, opens the configured app download URL, logs a usage
 * event and, one second later, calls the shared manager's migrateRateMeSectionViewState. The no
 * button saves the answer, logs the same kind of event and animates the card into a second state
 * that offers a support chat. Both events report how many times the prompt was shown, read from
 * shared preferences.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.item.DetailItem;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.HelpshiftHelper;

public class RateMeItemView extends FrameLayout implements DetailItem {
    @Bind(R.id.rate_me_support_button) FLTextView supportText;
    @Bind(R.id.rate_me_after_top) TextView afterTopTextView;
    @Bind(R.id.rate_me_after_bottom) TextView afterBottomTextView;
    @Bind(R.id.rate_me_message) View messageView;
    @Bind(R.id.rate_me_yes_button) View yesButton;
    @Bind(R.id.rate_me_no_button) View noButton;

    private FeedItem feedItem;

    public RateMeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RateMeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RateMeItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Underlining keeps the support link's existing paint flags and adds the underline flag to
        // them.
        ButterKnife.bind(this);
        supportText.setPaintFlags(supportText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
    
    @Override
    public final void bindSection(final Section section, final FeedItem feedItem) {
        this.feedItem = feedItem;
        // Only the item is stored; the section argument is not used.
        setBackgroundColor(getResources().getColor(R.color.brand_red));
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public void setBlend(boolean blend) {
        return;
    }

    @OnClick(R.id.rate_me_yes_button)
    public void rateMe() {
        // The answer is stored under "rate_state"; apply writes it asynchronously.
        FlipboardManager.sharedInstance.prefs.edit().putString("rate_state", "yes").apply();

        // Open the app download page.
        ConfigSetting configSetting = FlipboardManager.sharedInstance.getConfigSetting();
        getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(configSetting.AppDownloadURL)));
        UsageEvent usageEvent = UsageEvent.create(UsageEvent$EventAction.exit, UsageEvent$EventCategory.alert);
        usageEvent.set(UsageEvent$CommonEventData.type, "rate_app");
        usageEvent.set(UsageEvent$CommonEventData.target_id, "rate clicked");
        // The counter defaults to 0 if it was never stored, and is reported as the event's item
        // count.
        int rateShownCount = FlipboardManager.sharedInstance.prefs.getInt("rate_me_shown_count", 0);
        usageEvent.set(UsageEvent$CommonEventData.number_items, rateShownCount);
        usageEvent.submit();


        // The section state change waits 1000 ms after the download page is opened and runs
        // through this view's message queue.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                FlipboardManager.sharedInstance.migrateRateMeSectionViewState(true);
            }
        }, 1000);
    }

    @OnClick(R.id.rate_me_no_button)
    public void noThanks() {
        FlipboardManager.sharedInstance.prefs.edit().putString("rate_state", "no").apply();

        UsageEvent usageEvent = UsageEvent.create(UsageEvent$EventAction.exit, UsageEvent$EventCategory.alert);
        usageEvent.set(UsageEvent$CommonEventData.type, "rate_app");
        usageEvent.set(UsageEvent$CommonEventData.target_id, "rate denied");
        int rateShownCount = FlipboardManager.sharedInstance.prefs.getInt("rate_me_shown_count", 0);
        usageEvent.set(UsageEvent$CommonEventData.number_items, rateShownCount);
        usageEvent.submit();


        afterBottomTextView.setText(getResources().getString(R.string.section_swipe_up_for_more_content));

        // No thanks: animate to the second state with a support offer.
        setClipChildren(false);
        // Clipping is turned off first so the views can stay drawn outside the bounds while they
        // slide by their own height. Yes and no slide down, the message slides up, and all three
        // fade out over 400 ms.
        yesButton.animate().setDuration(400L).translationY(yesButton.getHeight()).alpha(0f).start();
        noButton.animate().setDuration(400L).translationY(noButton.getHeight()).alpha(0f).start();
        messageView.animate().setDuration(400L).translationY(-messageView.getHeight()).alpha(0f).start();
        
        // The second-state views start one height away, the top text below and the support link
        // above, at zero alpha, so they slide and fade into place. The bottom text appears without
        // animation.
        afterTopTextView.setVisibility(View.VISIBLE);
        afterBottomTextView.setVisibility(View.VISIBLE);
        supportText.setVisibility(View.VISIBLE);
        afterTopTextView.setTranslationY(afterTopTextView.getHeight());
        supportText.setTranslationY(-supportText.getHeight());
        afterTopTextView.setAlpha(0f);
        supportText.setAlpha(0f);
        afterTopTextView.animate().setDuration(400L).translationY(0).alpha(1f).start();
        supportText.animate().setDuration(400L).translationY(0).alpha(1f).start();
        
        // Clipping returns after 400 ms, matching the animation length.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setClipChildren(true);
            }
        }, 400);

    }

    @OnClick(R.id.rate_me_support_button)
    public void support() {
        // The context is cast to Activity, so this view must be inflated with an Activity context.
        HelpshiftHelper.openChat((Activity) getContext(), UsageEvent$SocialActionNavFrom.layout);
    }
}
