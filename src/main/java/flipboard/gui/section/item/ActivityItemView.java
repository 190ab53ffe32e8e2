/*
 * Renders one like or comment activity row above an embedded child view that shows the item the
 * activity refers to. bindSection chooses, from whether the item has plain text, between an avatar
 * with name and comment, a heart icon with the author's name, or a bare title. It then binds the
 * referred item into the child, which must be a DetailItem. setOnClickListener and bindSection use
 * childView without checks, so setChildView must come first. Measuring fills the available height
 * and gives the child what the header leaves; layout stacks header, divider and child.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.item.DetailItem;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;

/**
 * Row for a "like" or "comment" activity item.
 * <p/>
 * Layout: the {@link #avatarImageView}, the optional {@link #iconImageView}, the
 * {@link #titleTextView} and {@link #commentTextView}, then the {@link #bottomDividerView},
 * and below them the {@link #childView} showing the item the activity refers to.
 */
public class ActivityItemView extends FLViewGroup implements DetailItem {

    @Bind(R.id.activity_item_avatar) FLImageView avatarImageView;
    @Bind(R.id.activity_item_icon) ImageView iconImageView;
    @Bind(R.id.activity_item_title) FLTextView titleTextView;
    @Bind(R.id.activity_item_comment) FLTextView commentTextView;
    @Bind(R.id.activity_item_divider_bottom) View bottomDividerView;

    /**
     * Left margin of the title and comment when no icon is shown; itemSpaceSmall is used instead
     * when the icon sits beside them.
     */
    @BindDimen(R.dimen.item_space) int itemSpace;
    @BindDimen(R.dimen.item_space_small) int itemSpaceSmall;

    /**
     * Set only by setChildView; the cast in bindSection requires it to implement DetailItem.
     */
    View childView;
    FeedItem item;

    public ActivityItemView(Context context) {
        super(context);
    }

    public ActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        measureChildView(avatarImageView, widthMeasureSpec, heightMeasureSpec);

        // Title and comment are measured with the avatar's width removed from the width spec.
        int innerWidth = getOuterWidth(avatarImageView);
        measureChildWithMargins(titleTextView, widthMeasureSpec, innerWidth, heightMeasureSpec, 0);
        measureChildWithMargins(commentTextView, widthMeasureSpec, innerWidth, heightMeasureSpec, 0);
        // With the icon visible, the text is measured twice: first to learn its height for the
        // square icon, then again with the icon's width also removed. For example, a title of 30
        // and a comment of 20 give a 50 by 50 icon.
        if (iconImageView.getVisibility() != GONE) {
            // the icon is a square as tall as the title and comment together
            int innerHeight = titleTextView.getMeasuredHeight() + commentTextView.getMeasuredHeight();
            int measureSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            iconImageView.measure(measureSpec, measureSpec);
            innerWidth += getOuterWidth(iconImageView);
            measureChildWithMargins(titleTextView, widthMeasureSpec, innerWidth, heightMeasureSpec, 0);
            measureChildWithMargins(commentTextView, widthMeasureSpec, innerWidth, heightMeasureSpec, 0);
        }
        measureChildView(bottomDividerView, widthMeasureSpec, heightMeasureSpec);

        // The measured height is always the spec's full size. Header content of max(48, 60) + 1
        // divider + 16 padding = 77 is passed as used height, leaving the child the rest.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentHeight = Math.max(getOuterHeight(avatarImageView), getTotalOuterHeight(titleTextView, commentTextView)) + getOuterHeight(bottomDividerView) + getPaddingTop() + getPaddingBottom();
        measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, contentHeight);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), right = r - l - getPaddingRight(), top = getPaddingTop();

        // layoutHorizontalCenter returns the width it used, so x moves past the avatar and then
        // past the icon. The avatar is centred on its own height, the icon on the title and
        // comment block.
        int x = left + layoutHorizontalCenter(avatarImageView, left, top, top + getOuterHeight(avatarImageView));
        x = x + layoutHorizontalCenter(iconImageView, x, top, top + getTotalOuterHeight(titleTextView, commentTextView));
        int y = top;
        y = y + layoutVerticalTop(titleTextView, y, x, right, 3);
        y = y + layoutVerticalTop(commentTextView, y, x, right, 3);
        // The divider goes below whichever is taller, the text block or the avatar.
        y = Math.max(y, top + getOuterHeight(avatarImageView));
        y = y + layoutVerticalTop(bottomDividerView, y, left, right, 3);
        layoutVerticalTop(childView, y, left, right, 1);
    }

    public void setChildView(View view) {
        childView = view;
        // Adding the view makes it measured, laid out and drawn as part of this row.
        addView(view);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // The same listener goes to the child, so taps on the embedded item trigger it as well.
        childView.setOnClickListener(listener);
    }

    @Override
    public void setBlend(boolean blend) {
    }

    @Override
    public final void bindSection(Section section, FeedItem item) {
        this.item = item;
        boolean showAvatar = false;
        // An empty plain text leads to the no-avatar branches; a non-empty one shows the avatar,
        // author name and comment.
        String comment = item.getPlainText();
        if (TextUtils.isEmpty(comment)) {
            if (item.isLikeSubtype()) {
                showAvatar(false, null);
                setIcon(android.support.v4.content.res.ResourcesCompat.getDrawable(FlipboardApplication.instance.getResources(), R.drawable.actionbar_hearted, null));
                titleTextView.setText(item.getAuthorDisplayName());
            } else {
                showAvatar(false, null);
                setIcon(null);
                titleTextView.setText(item.title);
            }
            commentTextView.setVisibility(View.GONE);
        } else {
            showAvatar = true;
            showAvatar(true, item.authorImage);
            setIcon(null);
            titleTextView.setText(item.getAuthorDisplayName());
            commentTextView.setText(comment);
            commentTextView.setVisibility(View.VISIBLE);
        }

        // When this row already shows the commenter's avatar, the referred item is told to hide
        // its own. refersTo is passed to the child even when null.
        if (item.refersTo != null) {
            item.refersTo.hideAvatar = showAvatar;
        }
        ((DetailItem) childView).bindSection(section, item.refersTo);
    }

    private void showAvatar(boolean show, Image image) {
        if (show) {
            // A missing image, or one without a valid URL, falls back to the default avatar
            // bitmap.
            if (image == null || !image.hasValidUrl()) {
                avatarImageView.setBitmap(R.drawable.avatar_default);
            } else {
                avatarImageView.setImage(image);
            }
            avatarImageView.setVisibility(VISIBLE);
        } else {
            avatarImageView.setVisibility(GONE);
            // Hiding also calls reset on the avatar view, so the avatar from an earlier bind is
            // not left on it.
            avatarImageView.reset();
        }
    }

    private void setIcon(Drawable icon) {
        // The existing layout params are changed in place and must be MarginLayoutParams, or the
        // cast throws; new margins apply at the next measure.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleTextView.getLayoutParams();
        ViewGroup.MarginLayoutParams commentLayoutParams = (ViewGroup.MarginLayoutParams) commentTextView.getLayoutParams();
        if (icon == null) {
            layoutParams.leftMargin = itemSpace;
            commentLayoutParams.leftMargin = itemSpace;
            iconImageView.setVisibility(GONE);
        } else {
            layoutParams.leftMargin = itemSpaceSmall;
            commentLayoutParams.leftMargin = itemSpaceSmall;
            iconImageView.setVisibility(VISIBLE);
        }
        // A null icon also clears any drawable left from an earlier bind.
        iconImageView.setImageDrawable(icon);
    }

    @Override
    public FeedItem getItem() {
        // Returns the item from the most recent bindSection, or null before the first one.
        return item;
    }
}
