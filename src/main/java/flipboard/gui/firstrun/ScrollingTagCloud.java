/*
 * Builds the first-run cover page. A sign-in link sits in the foreground, three chevrons pulse at
 * staggered offsets, and a background cloud of topic names scrolls upward forever. The cloud rows
 * are created only after the first global layout, when the cloud's height is known. Rows are added
 * in repeating cycles of six until they fill twice that height. The cloud is then animated up by
 * exactly one cycle, so each restart lines up with identical rows. Every animator is held in a
 * field so onDetachedFromWindow can cancel it.
 */
package flipboard.gui.firstrun;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FirstRunActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

/**
 * First-run cover page with rows of topic names that scroll upward continuously,
 * a sign-in link and pulsing chevrons.
 **/
public class ScrollingTagCloud extends FrameLayout {
    /**
     * Kept so onDetachedFromWindow can cancel the pulses, which repeat without end.
     */
    private ObjectAnimator chevronAnimator1;
    private ObjectAnimator chevronAnimator2;
    private ObjectAnimator chevronAnimator3;

    /**
     * Only the first row created is measured, and its height stands for every row.
     */
    boolean heightMeasured = false;

    public ScrollingTagCloud(Context context) {
        super(context);
        // Only this constructor inflates the layout itself; the XML constructor relies on the
        // layout already holding the children that onFinishInflate looks up. Inflating into this
        // view does not call its onFinishInflate, so it is called here.
        inflate(getContext(), R.layout.first_run_screen, this);
        onFinishInflate();
    }

    /**
     * Layout constructor; onFinishInflate runs after the children from the XML are in place.
     */
    public ScrollingTagCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // When the store flag is set, the logo is replaced with the colour version.
        if (FlipboardManager.isSamsungStore) {
            ((ImageView) findViewById(R.id.first_launch_flipboard_logo)).setImageResource(R.drawable.f_logo_color);
        }

        // Rows read indices up to ROW_COUNT × 5 − 1 = 29, so this comma-separated list needs at
        // least 30 entries.
        topics = FlipboardApplication.instance.getString(R.string.topics_cloud_list).split(",");

        final ScrollingLinearLayout cloud = (ScrollingLinearLayout) findViewById(R.id.scrolling_linear_layout);
        final ViewGroup foregroundLayout = (ViewGroup) findViewById(R.id.cover_page_foreground_layout);

        // set clickable span to the link
        FLTextView signInView = (FLTextView) foregroundLayout.findViewById(R.id.first_launch_cover_swipe_or_sign_in);
        // The click handler casts this context to FirstRunActivity, so the view must live inside
        // that activity.
        final Context context = getContext();
        String signInString = FlipboardApplication.instance.getString(R.string.first_launch_swipe_up_or_sign_in);
        String textSignIn = FlipboardApplication.instance.getString(R.string.login_button);
        String sig = Format.format(signInString, textSignIn);
        final SpannableString serviceName = new SpannableString(sig);

        final ClickableSpan signInSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                ((FirstRunActivity) context).onSignInClicked(textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Show the link without an underline
                ds.setUnderlineText(false);
            }
        };

        // The span assumes the sign-in word ends the formatted sentence; for example, a
        // 30-character sentence with a 7-character word is coloured and linked from 23 to 30.
        int sigLen = sig.length();
        int serviceNameLen = textSignIn.length();
        int spanStart = sigLen - serviceNameLen;

        serviceName.setSpan(new ForegroundColorSpan(FlipboardApplication.instance.getResources().getColor(R.color.text_link_blue)), spanStart, spanStart + serviceNameLen, 0);
        serviceName.setSpan(signInSpan, spanStart, spanStart + serviceNameLen, 0);
        signInView.setMovementMethod(LinkMovementMethod.getInstance());
        signInView.setText(serviceName, TextView.BufferType.SPANNABLE);
        // A tap anywhere on the text view, not just on the link, runs the sign-in action.
        signInView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signInSpan.onClick(v);
            }
        });
        FirstRunActivity.setTOSLinks(foregroundLayout);

        ImageView chevronView1 = (ImageView) foregroundLayout.findViewById(R.id.chevron1);
        ImageView chevronView2 = (ImageView) foregroundLayout.findViewById(R.id.chevron2);
        ImageView chevronView3 = (ImageView) foregroundLayout.findViewById(R.id.chevron3);

        // The start delays of 1800, 1500 and 1200 ms make the third chevron pulse first and the
        // first chevron last.
        chevronAnimator1 = startPulse(chevronView1, 1800);
        chevronAnimator2 = startPulse(chevronView2, 1500);
        chevronAnimator3 = startPulse(chevronView3, 1200);

        cloud.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener right away makes the row build and the animation start
                // only once.
                cloud.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                int cloudFullHeightWithHiddenArea = cloud.height * 2; // give it extra space because hidden area

                int height = 0;
                // Row n shows topics n×5 to n×5+4, so row 2 shows 10 to 14. The inner break ends
                // the current cycle once the height is reached, and the while test then ends the
                // fill.
                while (height < cloudFullHeightWithHiddenArea) {
                    for (int n = 0; n < ROW_COUNT; n++) {
                        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.topic_cloud_list_row, null);
                        int topics_index_for_row = n;
                        for (int m = 0; m < 5; m++) {
                            FLTextView topic = (FLTextView) inflater.inflate(R.layout.topic_cloud_item, row, false);
                            row.addView(topic);

                            if (topics_index_for_row >= ROW_COUNT) {
                                topics_index_for_row = topics_index_for_row % ROW_COUNT;
                            }

                            topic.setText(topics[topics_index_for_row * 5 + m]);
                        }

                        if (!heightMeasured) {
                            heightMeasured = true;
                            row.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            itemHeight = row.getMeasuredHeight();
                        }

                        cloud.addView(row);

                        height += itemHeight;
                        if (height >= cloudFullHeightWithHiddenArea) {
                            break;
                        }
                    }
                }

                // 6 is the amount of rows for now
                scrollDistance = itemHeight * ROW_COUNT;
                // Example: a row height of 100 px gives a 600 px scroll from the cloud's top to
                // −600 over 15 s, then restarts at the top. The rows repeat every six, so the jump
                // back is not visible.
                float bottom = scrollDistance * -1;

                scrollAnimator = ObjectAnimator.ofFloat(cloud, "y", new float[]{cloud.getTop(), bottom});
                scrollAnimator.setInterpolator(new LinearInterpolator());
                scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scrollAnimator.setDuration(15000);
                scrollAnimator.setStartDelay(500);
                // setFrameDelay is static, so it applies to every ValueAnimator in the process and
                // not just to this one.
                ValueAnimator.setFrameDelay(0);
                scrollAnimator.start();

                // The foreground is sized to the cloud's height so the gradient and overlay cover
                // the whole scrolling area.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) foregroundLayout.getLayoutParams();
                lp.height = cloud.height;
                foregroundLayout.requestLayout();

                // Radial gradient centred at half the width and a fifth of the height, with a
                // radius of half the cloud width plus 50 px.
                GradientDrawable bg = (GradientDrawable) android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.cover_page_gradient, null);
                bg.setGradientCenter(0.5f, 0.2f);
                bg.setGradientRadius((cloud.width / 2) + 50);
                bg.setSize(cloud.width, cloud.height);
                foregroundLayout.setBackgroundDrawable(bg);
            }
        });
    }

    /**
     * Alpha runs from 0.1 to 0.7 in 1 s and then back, so one full fade-in and fade-out takes 2 s;
     * the alpha is set before the start delay so the chevron is dim while it waits.
     */
    private static ObjectAnimator startPulse(ImageView imageView, long delay) {
        imageView.setAlpha(0.1f);

        ObjectAnimator pulser = ObjectAnimator.ofFloat(imageView, "alpha", 0.1f, 0.7f);
        pulser.setInterpolator(new AccelerateInterpolator());
        pulser.setDuration(1000);
        pulser.setRepeatCount(ValueAnimator.INFINITE);
        pulser.setRepeatMode(ValueAnimator.REVERSE);
        pulser.setStartDelay(delay);
        pulser.start();
        return pulser;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // scrollAnimator stays null until the first layout has run, hence the null check in
        // cancelAnimator.
        cancelAnimator(scrollAnimator);

        cancelAnimator(chevronAnimator1);
        cancelAnimator(chevronAnimator2);
        cancelAnimator(chevronAnimator3);
    }

    private static void cancelAnimator(ObjectAnimator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    String[] topics;
    ObjectAnimator scrollAnimator;
    /**
     * Six rows of five names each is what ties the cloud to 30 topic entries and sets the scroll
     * distance.
     */
    static final int ROW_COUNT = 6;
    int itemHeight;
    int scrollDistance;
}
