/*
 * Hosts the inflated contributor message and the get-started control; a tap on that control opens
 * magazine creation from the hosting activity, then one second later calls c() on that activity's
 * bottom sheet on the main thread. The hosting context must be a FlipboardActivity.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.FlipboardNavigator;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ContributorGetStartedView extends FLRelativeLayout {

    @Bind(R.id.education_contributor_message) public FLTextView message;

    public ContributorGetStartedView(Context context) {
        super(context);
    }

    public ContributorGetStartedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContributorGetStartedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so message stays null until this bind runs; callers
        // must not touch it earlier.
        ButterKnife.bind(this);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.group_contributor_get_started)
    public void onGetStartedButtonClick() {
        // Throws ClassCastException if this view is inflated with any context that is not a
        // FlipboardActivity.
        final FlipboardActivity context = (FlipboardActivity) getContext();
        FlipboardNavigator.openCreateMagazineFrom(context, "group_edu", true);

        // The timer emits once after one second; observeOn moves that emission to the main thread
        // before doOnNext reaches the bottom sheet, and subscribing is what starts the chain.
        Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public final void call(Object o) {
                        context.bottomSheet.c();
                    }
                })
                .subscribe(new SimpleSubscriber());
    }
}
