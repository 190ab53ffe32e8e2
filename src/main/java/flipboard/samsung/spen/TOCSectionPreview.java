/*
 * Binds the preview to its child views after inflation, relays pen hover enter and exit to one
 * registered SPenHoverListener, and opens the section on tap. The owner sets section, tocView and
 * the listener; onClick reads section and tocView at tap time, so changing them later changes what
 * a tap does. fadeView is a static helper that toggles any view's visibility with a short alpha
 * animation.
 */
package flipboard.samsung.spen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.toc.TocView;
import flipboard.service.Section;

/**
 * The enlarged preview of a section that a TOC page lays over a tile while a pen hovers it: the
 * section's cover, title and first items. Its frame, item list and decorations start invisible
 * and are faded in and out with fadeView. Hovering the preview counts as interaction, which keeps
 * it open; leaving it tells the hover owner. A tap opens the section, unless the TOC is being
 * edited.
 */
public class TOCSectionPreview extends FrameLayout implements View.OnClickListener {
    public View anchor;
    public TocView tocView;
    public Section section;
    public boolean coverStories;
    /**
     * Set on the first hover enter and not cleared by this class, so once the pen has been over
     * the preview it stays true for this instance.
     */
    public boolean interacted;
    /**
     * Only one listener is kept; setting another replaces it, and null stops the hover reports.
     */
    public SPenHoverListener hoverOwner;

    public View frameView;
    public FLImageView imageView;
    public FLTextView titleView;
    public ViewGroup itemContainer;
    public View coverStoriesTop;
    public View coverStoriesBottom;
    public View defaultDecoration;

    public TOCSectionPreview(Context context) {
        super(context);
    }

    public TOCSectionPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TOCSectionPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup assumes the inflated layout holds that id; a missing id leaves its field
        // null, and a cast fails if the view has another type.
        frameView = findViewById(R.id.toc_preview_frame);
        imageView = (FLImageView) findViewById(R.id.toc_preview_image);
        titleView = (FLTextView) findViewById(R.id.toc_preview_title);
        itemContainer = (ViewGroup) findViewById(R.id.toc_preview_items);
        coverStoriesTop = findViewById(R.id.toc_preview_cover_stories_top);
        coverStoriesBottom = findViewById(R.id.toc_preview_cover_stories_bottom);
        defaultDecoration = findViewById(R.id.toc_preview_decoration);
        // The whole preview is its own click target, so a tap anywhere in it reaches onClick.
        setOnClickListener(this);
    }

    public final View getAnchor() {
        return anchor;
    }

    public final void setIsCoverStories(boolean coverStories) {
        this.coverStories = coverStories;
    }

    public final void setSection(Section section) {
        this.section = section;
    }

    public final void setSPenHoverListener(SPenHoverListener listener) {
        this.hoverOwner = listener;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Hover enter marks the preview as interacted before the owner is told; hover moves and
        // other actions only pass through to the superclass.
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                interacted = true;
                if (hoverOwner != null) {
                    hoverOwner.onHoverEnter(this);
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                if (hoverOwner != null) {
                    hoverOwner.onHoverExit(this);
                }
                break;
            default:
                break;
        }
        // The superclass still handles every hover event after the owner is told, and its result
        // is returned.
        return super.onHoverEvent(event);
    }

    @Override
    public void onClick(View view) {
        // A tap is ignored when no section is set, or when a tocView is set and reports editing;
        // with no tocView the section always opens.
        if (section != null && (tocView == null || !tocView.isEditing())) {
            getContext().startActivity(section.createLaunchIntent(getContext(), null));
        }
    }

    public static void fadeView(View view) {
        // Uses a 200 ms fade.
        fadeView(view, 200);
    }

    /**
     * Fades a hidden view in, or a shown one out, over the given milliseconds.
     */
    public static void fadeView(final View view, int duration) {
        if (view == null) {
            return;
        }
        // The direction comes from the current visibility: INVISIBLE and GONE both count as hidden
        // and fade in, e.g. a GONE view becomes VISIBLE and goes from alpha 0 to 1 over the
        // duration.
        boolean show = view.getVisibility() != View.VISIBLE;
        AlphaAnimation animation = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        if (show) {
            // The view is made visible before the animation starts, so the fade-in is drawn from
            // its first frame.
            view.setVisibility(View.VISIBLE);
        } else {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    // The view is hidden only once the fade-out ends, and until then it stays
                    // VISIBLE. A second fadeView call mid-fade therefore sees it as shown and
                    // starts another fade-out, not a fade-in. INVISIBLE keeps its layout space.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
        }
        view.startAnimation(animation);
    }
}
