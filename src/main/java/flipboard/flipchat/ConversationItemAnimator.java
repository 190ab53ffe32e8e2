/*
 * Animates the conversation list, giving newly added rows a fade-in and grow with a slight
 * overshoot and passing removes, moves and changes to an inner DefaultItemAnimator. animateAdd
 * only prepares a row at half scale and zero alpha and queues it in pendingAdds.
 * runPendingAnimations then starts one 300 ms animation per queued row and keeps the row in
 * addingHolders until its end callback runs. isRunning combines addingHolders with the inner
 * animator, so the last add to end reports completion only when the inner animator is idle too.
 * endAnimation and endAnimations jump rows to their final state.
 */
package flipboard.flipchat;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.Iterator;

final class ConversationItemAnimator extends SimpleItemAnimator {

    final ConversationActivity activity;
    /**
     * Rows whose add animation has been started and has not yet ended; while it is non-empty,
     * isRunning stays true.
     */
    ArrayList<RecyclerView.ViewHolder> addingHolders;
    private SimpleItemAnimator defaultAnimator;
    /**
     * Rows prepared by animateAdd that wait for the next runPendingAnimations call to start
     * animating.
     */
    private ArrayList<RecyclerView.ViewHolder> pendingAdds;

    ConversationItemAnimator(ConversationActivity conversationActivity) {
        this.defaultAnimator = new DefaultItemAnimator();
        this.pendingAdds = new ArrayList();
        this.addingHolders = new ArrayList();
        this.activity = conversationActivity;
    }

    @Override
    public final void runPendingAnimations() {
        // The inner animator starts its own queued removes, moves and changes in the same pass as
        // the adds below.
        this.defaultAnimator.runPendingAnimations();
        Iterator it = this.pendingAdds.iterator();
        while (it.hasNext()) {
            View itemView;
            final RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) it.next();
            itemView = holder.itemView;
            // Tracked before the animation starts so that isRunning reports true for the whole
            // span of the animation.
            this.addingHolders.add(holder);
            final ViewPropertyAnimatorCompat animate = ViewCompat.animate(itemView);
            ViewPropertyAnimatorCompat animator = animate.alpha(1.0f).scaleX(1.0f).scaleY(1.0f);
            // An OvershootInterpolator with tension 1.5 carries the scale a little past 1.0 before
            // it settles back, which gives the row a small pop.
            animator.setDuration(300L).setInterpolator(new OvershootInterpolator(1.5f)).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public final void onAnimationStart(View view) {
                    ConversationItemAnimator.this.dispatchAddStarting(holder);
                }

                @Override
                public final void onAnimationCancel(View view) {
                    // A cancel only resets the view; the end callback that follows it finishes.
                    ViewCompat.setAlpha(view, 1.0f);
                    ViewCompat.setScaleX(view, 1.0f);
                    ViewCompat.setScaleY(view, 1.0f);
                }

                @Override
                public final void onAnimationEnd(View view) {
                    // The property animator belongs to the view, so the listener is detached to
                    // keep later animations on the same view from firing this holder's callbacks.
                    animate.setListener(null);
                    ConversationItemAnimator.this.dispatchAddFinished(holder);
                    ConversationItemAnimator.this.addingHolders.remove(holder);
                    // This check runs after the removal, so only the last add to end, with the
                    // inner animator idle, dispatches the overall finish.
                    if (!ConversationItemAnimator.this.isRunning()) {
                        ConversationItemAnimator.this.dispatchAnimationsFinished();
                    }
                }
            }).start();
        }
        // Cleared after the loop so that each queued row is started only once.
        this.pendingAdds.clear();
    }

    @Override
    public final boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        // Any animation still running on the row is ended first so it can't overwrite the starting
        // values set below.
        endAnimation(viewHolder);
        viewHolder.itemView.setScaleY(0.5f);
        viewHolder.itemView.setScaleX(0.5f);
        viewHolder.itemView.setAlpha(0.0f);
        this.pendingAdds.add(viewHolder);
        // Returning true tells RecyclerView that work is queued and that runPendingAnimations must
        // be called.
        return true;
    }

    @Override
    public final boolean animateRemove(RecyclerView.ViewHolder holder) {
        return this.defaultAnimator.animateRemove(holder);
    }

    @Override
    public final boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        return this.defaultAnimator.animateMove(holder, fromX, fromY, toX, toY);
    }

    @Override
    public final boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        return this.defaultAnimator.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
    }

    @Override
    public final void endAnimation(RecyclerView.ViewHolder holder) {
        this.defaultAnimator.endAnimation(holder);
        // Cancelling a started add leads to its listener's reset and finish.
        holder.itemView.animate().cancel();
        // Only a row still waiting in the queue is finished here; a started row finishes through
        // its own listener.
        if (this.pendingAdds.remove(holder)) {
            holder.itemView.setAlpha(1.0f);
            holder.itemView.setScaleX(1.0f);
            holder.itemView.setScaleY(1.0f);
            dispatchAddFinished(holder);
        }
    }

    @Override
    public final void endAnimations() {
        this.defaultAnimator.endAnimations();
        // Cancelling each running add lets its end callback dispatch the finish and drop it from
        // addingHolders.
        for (int i = this.addingHolders.size() - 1; i >= 0; i--) {
            ViewCompat.animate(this.addingHolders.get(i).itemView).cancel();
        }
        // Pending adds are completed instantly and dropped, so none is animated again later.
        Iterator it = this.pendingAdds.iterator();
        while (it.hasNext()) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) it.next();
            holder.itemView.setAlpha(1.0f);
            holder.itemView.setScaleX(1.0f);
            holder.itemView.setScaleY(1.0f);
            dispatchAddFinished(holder);
        }
        this.pendingAdds.clear();
    }

    @Override
    public final boolean isRunning() {
        // True while any add is tracked or the inner animator is still busy.
        return !this.addingHolders.isEmpty() || this.defaultAnimator.isRunning();
    }

    /**
     * The byte argument is ignored; this constructor only delegates.
     */
    ConversationItemAnimator(ConversationActivity conversationActivity, byte ignored) {
        this(conversationActivity);
    }
}
