/*
 * A full-size image view that a CoverPage stacks in its image container. When an image is set or
 * finishes loading, a reveal is posted. The reveal fades the view in, then drops every view below
 * it in the container. It then replaces the page's single timer task, so showNextCover runs on the
 * main thread after COVER_DURATION. The task is kept on the page, so only the newest reveal's
 * timer stays pending.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import flipboard.gui.FLImageView;
import flipboard.io.CachedBitmap;
import flipboard.service.FlipboardManager;

import java.util.TimerTask;

/**
 * One cover image of a CoverPage. It stays hidden until its image is in place, then fades in over
 * the cover before it, removes the covers beneath it and schedules the page's next cover.
 */
final class FlipView extends FLImageView {
    /** How long a cover stays before the next one is shown, in ms. */
    static final long COVER_DURATION = 8000;

    final CoverPage page;

    FlipView(CoverPage page, Context context) {
        super(context);
        this.page = page;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBitmap(int bitmapResource) {
        super.setBitmap(bitmapResource);
        postReveal();
    }

    @Override
    public void notifyImageReady(CachedBitmap cb) {
        super.notifyImageReady(cb);
        postReveal();
    }

    /**
     * Posted, so that the reveal runs after the page has added this view to its container.
     */
    private void postReveal() {
        FlipboardManager.sharedInstance.post(new Runnable() {
            @Override
            public void run() {
                reveal();
            }
        });
    }

    private void reveal() {
        final ViewGroup container = page.imageContainer;
        // A cover already removed by a newer one, or already shown, is left alone.
        if (getParent() != container || getVisibility() == View.VISIBLE) {
            return;
        }
        // Set before the fade, so a second posted reveal returns early.
        setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The children below this one are older covers, now fully hidden.
                int index = container.indexOfChild(FlipView.this);
                if (index > 0) {
                    // Removes indices 0 to index - 1, which leaves this view at index 0.
                    container.removeViews(0, index);
                }
                scheduleNextCover();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(fadeIn);
    }

    private void scheduleNextCover() {
        // Cancelling keeps at most one pending cover change per page.
        if (page.timerTask != null) {
            page.timerTask.cancel();
        }
        page.timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the cover change is posted back.
                FlipboardManager.sharedInstance.post(new Runnable() {
                    @Override
                    public void run() {
                        page.showNextCover();
                    }
                });
            }
        };
        FlipboardManager.sharedInstance.sharedTimer.schedule(page.timerTask, COVER_DURATION);
    }
}
