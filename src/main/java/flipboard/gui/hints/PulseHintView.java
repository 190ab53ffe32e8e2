package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.ConfigHints;
import flipboard.model.ConfigHints$Hint;
import flipboard.service.FlipboardManager;
import flipboard.service.HintListener;
import flipboard.service.HintManager;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

/** Shows a single hint. */
public class PulseHintView extends ViewGroup {
    final FlipboardActivity activity;

    /** View that shows the pulsing effect over the anchor view. */
    public View pulseView;
    View textContainer;
    /** Main text description for the hint. */
    public FLStaticTextView titleView;
    /** Optional subtext describing the hint. */
    public FLStaticTextView subtitleView;
    /** The view above or below which this hint will appear. */
    public View anchorView;
    /** The spec of this hint for display. */
    public ConfigHints$Hint hint;
    /** Whether this view is animating to disappear. */
    boolean dismissing;
    /** Whether this view has been removed. */
    boolean removed;
    /** Notified when this hint is finished. */
    public HintManager hintDismisser;
    /** Passed along when this hint is finished, then cleared. */
    public HintListener hintSession;
    /** The device density. */
    public final float density;
    /** Y offset from the center of the pulse view to the text container. */
    public int verticalOffset;
    /** Is the pulse view on the left half of the screen? */
    boolean onLeftSide = true;
    /** Is hint yet to be fully rendered? */
    boolean notYetShown = true;

    /**
     * The attrs argument is not passed to super, so XML attributes on this tag are ignored. The
     * context must be a FlipboardActivity.
     */
    public PulseHintView(Context context, AttributeSet attrs) {
        super(context);
        activity = (FlipboardActivity) context;
        density = getResources().getDisplayMetrics().density;
        // ViewGroups skip onDraw by default; this keeps drawing on so the background colour set
        // when showing appears.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pulseView = findViewById(R.id.pulse_hint_pulse);
        textContainer = findViewById(R.id.pulse_hint_texts);
        titleView = (FLStaticTextView) textContainer.findViewById(R.id.pulse_hint_title);
        // The title and subtitle are looked up inside the text container, so the layout must nest
        // them there.
        subtitleView = (FLStaticTextView) textContainer.findViewById(R.id.pulse_hint_subtitle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        measureChild(pulseView, widthMeasureSpec, heightMeasureSpec);

        int[] ctX = ViewUtil.getLocation(anchorView);
        int pulseCenterX = ctX[0] + anchorView.getPaddingLeft() + (anchorView.getMeasuredWidth() - anchorView.getPaddingLeft() - anchorView.getPaddingRight()) / 2;
        // Pulse centre against half the width picks the side; e.g. centre 300, pulse width 100,
        // width 1080 gives 250 < 540, so left side.
        onLeftSide = pulseCenterX - pulseView.getMeasuredWidth() / 2 < width / 2;
        textContainer.setBackgroundResource(onLeftSide ? R.drawable.hint_box_left : R.drawable.hint_box_right);

        setMeasuredDimension(width, height);
        measureChild(pulseView, widthMeasureSpec, heightMeasureSpec);
        // The text container width comes from its layout params as an exact size, so it must be a
        // fixed pixel width, not MATCH_PARENT or WRAP_CONTENT.
        int textsWidthSpec = MeasureSpec.makeMeasureSpec(textContainer.getLayoutParams().width, MeasureSpec.EXACTLY);
        measureChild(textContainer, textsWidthSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        int[] ctX = ViewUtil.getLocation(anchorView);
        final int anchorViewWidth = anchorView.getMeasuredWidth() - anchorView.getPaddingLeft() - anchorView.getPaddingRight();
        final int anchorViewHeight = anchorView.getMeasuredHeight() - anchorView.getPaddingTop() - anchorView.getPaddingBottom();
        // Centres the pulse on the anchor's padded content area, using the anchor's screen
        // location.
        int pulseX = ctX[0] + anchorView.getPaddingLeft() + anchorViewWidth / 2 - pulseView.getMeasuredWidth() / 2;
        int pulseY = ctX[1] + anchorView.getPaddingTop() + anchorViewHeight / 2 - pulseView.getMeasuredHeight() / 2;
        pulseView.layout(pulseX, pulseY, pulseView.getMeasuredWidth() + pulseX, pulseY + pulseView.getMeasuredHeight());
        // Uses the pulse's left edge here, while onMeasure used the pulse centre, so the two
        // checks can disagree near the middle.
        onLeftSide = pulseX < width / 2;
        // align the texts with the screen edge on the pulse view's side
        int textsX, textsY;
        if (onLeftSide) {
            textsX = 0;
        } else {
            textsX = width - textContainer.getMeasuredWidth();
        }
        // A pulse in the top half puts the texts below it, offset from the pulse centre; otherwise
        // they go above it.
        if (pulseY < height / 2) {
            textsY = pulseY + verticalOffset + pulseView.getMeasuredHeight() / 2;
        } else {
            textsY = pulseY - verticalOffset - textContainer.getMeasuredHeight() + pulseView.getMeasuredHeight() / 2;
        }
        textContainer.layout(textsX, textsY, textsX + textContainer.getMeasuredWidth(), textsY + textContainer.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Keeps parents from stealing the gesture while the hint is showing.
        requestDisallowInterceptTouchEvent(true);
        if (dismissing) {
            // just ignore touches while animating out
        } else if (notYetShown) {
            // A touch before the show animation has run removes the hint at once, with no
            // fade-out.
            dismiss();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // let them select the item underneath
            boolean onPulse = isTouchInside(pulseView, event);
            boolean onTexts = isTouchInside(textContainer, event);
            boolean hit = onPulse || onTexts;
            // Non-modal hints close on any tap; modal hints close only when the pulse or the texts
            // are tapped.
            if (!hint.modal || hit) {
                dismissing = true;
                animateOut();
                UsageEvent.create(onPulse ? UsageEvent$EventAction.hint_tap : UsageEvent$EventAction.hint_dismiss,
                        UsageEvent$EventCategory.general)
                        .set(UsageEvent$CommonEventData.type, hint.id)
                        .submit();
            }
            if (onPulse) {
                // A tap on the pulse is forwarded to the anchor, so the hint also triggers the
                // action it points at.
                anchorView.performClick();
            }
            result = true;
        } else if (textContainer.getVisibility() == View.INVISIBLE) {
            // but if they tap while the texts are not shown yet, dismiss it right away
            dismiss();
            result = true;
        } else {
            // While a touch is in progress, modal hints and touches on the pulse swallow the
            // event. Otherwise the hint fades out and the event is consumed only if it lands on
            // the texts.
            if (hint.modal || isTouchInside(pulseView, event)) {
                return true;
            }
            animateOut();
            return isTouchInside(textContainer, event);
        }
        return result;
    }

    /** Returns true if the given event is within the given view's bounds. */
    private static boolean isTouchInside(View v, MotionEvent event) {
        // Edges are exclusive, so a touch exactly on a border counts as outside.
        return event.getX() > v.getLeft() && event.getX() < v.getRight() && event.getY() > v.getTop() && event.getY() < v.getBottom();
    }

    /** Animate the pulse view disappearing, and then call dismiss() to remove ourselves from the window. */
    final void animateOut() {
        dismissing = true;
        if (pulseView != null && pulseView.getVisibility() == View.VISIBLE) {
            pulseView.setBackgroundResource(R.drawable.hint_circle_blurred);
            // hint.pulseOpacity is read as 0..1; e.g. 0.5 gives alpha 127.
            pulseView.getBackground().setAlpha((int) (hint.pulseOpacity * 255));
            Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.pulse_disappear);
            pulseView.startAnimation(fadeOut);

            // Removes the view only after the fade-out has had time to play.
            FlipboardManager.sharedInstance.postDelayedWithDelayFirst(fadeOut.getDuration(), new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        } else {
            dismiss();
        }
    }

    /**
     * Animates the hint in over its dimmed background (see PulseHintView$1). A hint dismissed
     * before its delayed show stays removed.
     */
    public final void show() {
        new PulseHintView$1(this).run();
    }

    /** Remove ourselves from the overlay window. */
    public final void dismiss() {
        // Set before the parent check, so a pending show runnable is skipped even if the view was
        // never attached.
        removed = true;
        FlipboardManager.sharedInstance.checkUiThread("PulseHintView:dismiss");
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            clearAnimation();
            parent.removeView(this);
            // Reports whether the texts were visible, i.e. whether the hint was actually seen.
            // Called once, because the view is detached before this.
            hintDismisser.onHintFinished(hint, textContainer != null && textContainer.getVisibility() == View.VISIBLE, hintSession);
            // Cleared so the session is not passed on twice.
            hintSession = null;
        }
    }
}
