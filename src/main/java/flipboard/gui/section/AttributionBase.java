/*
 * Shared base for attribution rows that show like, comment and share buttons beside a title and
 * service icons. Subclasses fill the button and view fields. updateActions restyles them only when
 * the liked state, the presence of likes or the inverted colour scheme has changed since the last
 * call, and it tracks this in liked, hadLikes and wasInverted. While attached to a window, the
 * view observes commentary changes on the original of observedItem's primary item. Each change is
 * re-posted through FlipboardManager to bindCounts, which updates the counts and then calls
 * updateActions. layoutRow and measureChild are layout helpers for subclasses.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.Iterator;
import java.util.List;

public abstract class AttributionBase extends ViewGroup implements SectionChildView, HasCommentaryItem$CommentaryChangedObserver {
    protected final int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
    protected FlipboardActivity activity;
    protected AttributionButtonWithText commentButton;
    protected FLImageView flipIconView;
    protected boolean hadLikes;
    /**
     * inverted is the colour scheme wanted now; wasInverted is the one updateActions last applied.
     */
    protected boolean inverted;
    /**
     * False until the first updateActions call, which forces every button to be styled once.
     */
    protected boolean initialized;
    protected AttributionButtonWithText likeButton;
    protected List<View> layoutViews;
    protected boolean liked;
    protected FeedItem observedItem;
    protected FLImageView serviceIconView;
    protected final int serviceIconMarginRight = getResources().getDimensionPixelSize(R.dimen.service_icon_margin_right);
    protected AttributionButtonWithText shareButton;
    protected Section section;
    protected FeedItem feedItem;
    protected FLTextView titleTextView;
    protected boolean wasInverted;

    public AttributionBase(Context context) {
        super(context);
    }

    public AttributionBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Lays out the visible views left to right, vertically centered in a row; returns the row height.
    protected final int layoutRow(int left, int top, List<View> list) {
        // Row height is the tallest child in the list, gone children included.
        int rowHeight = 0;
        for (View view : list) {
            rowHeight = Math.max(rowHeight, view.getMeasuredHeight());
        }
        Iterator<View> iterator = list.iterator();
        int nextLeft = left;
        while (true) {
            int x = nextLeft;
            if (iterator.hasNext()) {
                View child = iterator.next();
                // Visibility 8 is GONE: such children are skipped and take up no horizontal space.
                if (child.getVisibility() != 8) {
                    // Centres the child on the row: rowHeight 40, top 10 and a child 20 high give
                    // 20 + 10 - 10 = 20.
                    int childTop = (((rowHeight / 2) + top) - (child.getMeasuredHeight() / 2));
                    child.layout(x, childTop, child.getMeasuredWidth() + x, child.getMeasuredHeight() + childTop);
                    // Each visible child is followed by a serviceIconMarginRight gap before the
                    // next one.
                    nextLeft = child.getMeasuredWidth() + x + this.serviceIconMarginRight;
                } else {
                    nextLeft = x;
                }
            } else {
                return rowHeight;
            }
        }
    }

    protected static void measureChild(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // 1073741824 is MeasureSpec.EXACTLY, so the view is measured at exactly the width and
        // height in its layout params, taken as pixel sizes.
        view.measure(View.MeasureSpec.makeMeasureSpec(layoutParams.width, 1073741824), View.MeasureSpec.makeMeasureSpec(layoutParams.height, 1073741824));
    }

    protected void updateActions() {
        boolean hasLikes = false;
        // A missing feed item or missing commentary counts as having no likes.
        if (this.feedItem != null && this.feedItem.commentary != null && this.feedItem.commentary.likeCount > 0) {
            hasLikes = true;
        }
        // feedItem must be non-null here, since it is dereferenced without a check. A missing
        // social service name falls back to the flipboard config.
        String socialServiceName = this.feedItem.socialServiceName();
        if (socialServiceName == null) {
            socialServiceName = "flipboard";
        }
        ConfigService configService = FlipboardManager.sharedInstance.getConfigService(socialServiceName);
        // The like button is restyled on the first call, or when the liked state, the has-likes
        // state or the colour scheme has changed.
        if (!this.initialized || this.feedItem.isLiked != this.liked || this.hadLikes != hasLikes || this.wasInverted != this.inverted) {
            this.liked = this.feedItem.isLiked;
            if (this.likeButton != null) {
                this.likeButton.updateAppearance(configService, AttributionButtonWithText$Type.like, this.liked, this.inverted);
            }
            this.hadLikes = hasLikes;
        }
        // Comment, share and title colours depend only on the colour scheme, so they refresh only
        // on the first call or after inversion changes; titleTextView must be set by then.
        if (!this.initialized || this.wasInverted != this.inverted) {
            if (this.commentButton != null) {
                this.commentButton.updateAppearance(configService, AttributionButtonWithText$Type.comment, false, this.inverted);
            }
            if (this.shareButton != null) {
                this.shareButton.updateAppearance(configService, AttributionButtonWithText$Type.share, false, this.inverted);
            }
            this.titleTextView.setTextColor(getResources().getColor(this.inverted ? R.color.white : R.color.true_black));
        }
        // Recording the applied state lets the next call skip work that has not changed.
        this.initialized = true;
        this.wasInverted = this.inverted;
    }

    @Override // flipboard.model.HasCommentaryItem.CommentaryChangedObserver
    public void onCommentaryChanged(final HasCommentaryItem hasCommentaryItem) {
        // Counts are applied through FlipboardManager.post instead of directly inside the observer
        // callback.
        FlipboardManager.sharedInstance.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                bindCounts(hasCommentaryItem.getCommentaryItem());
            }
        });
    }

    protected void bindCounts(CommentaryResult$Item item) {
        // A null item leaves the counts as they were but still refreshes button styling.
        if (item != null) {
            if (this.commentButton != null) {
                this.commentButton.setNumber(item.commentCount);
            }
            if (this.likeButton != null) {
                this.likeButton.setNumber(item.likeCount);
            }
            if (this.shareButton != null) {
                this.shareButton.setNumber(item.shareCount);
            }
        }
        updateActions();
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.observedItem != null) {
            // Observes the original of the primary item, the same object detach removes from.
            // observedItem should not change while attached, or removal would target a different
            // item.
            this.observedItem.getPrimaryItem().getOriginal().addObserver(this);
        }
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.observedItem != null) {
            this.observedItem.getPrimaryItem().getOriginal().removeObserver(this);
        }
    }
}
