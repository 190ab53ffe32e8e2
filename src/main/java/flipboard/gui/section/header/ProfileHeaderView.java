/*
 * Header showing a profile's avatar, name, description and metric bar, stacked top to bottom and
 * centred as one block. It is filled either from a Section through setItem, which reads the
 * section's profile link and refreshes metrics from the sidebar observable, or from an Account
 * through bindAccount, which fetches commentary for the user's posts. Both paths write the same
 * four views and send metrics through metricPresenter. onFinishInflate creates that presenter, so
 * neither path may run before inflation ends.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.MetricBar;
import flipboard.gui.UsernameTextView;
import flipboard.gui.section.component.MetricBarComponent;
import flipboard.gui.section.component.MetricBarRefresher;
import flipboard.gui.section.component.MetricClickListener;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.UserService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtil;

import java.util.Collections;

/**
 * A header view showing a profile's avatar, name, description and metrics.
 */
public class ProfileHeaderView extends FLViewGroup {
    @Bind(R.id.avatar_image)
    protected FLImageView avatarImageView;
    @Bind(R.id.profile_title)
    protected UsernameTextView titleTextView;
    @Bind(R.id.profile_subtitle)
    protected FLTextView subtitleTextView;
    @Bind(R.id.profile_metric_bar)
    protected MetricBar metricBar;
    private MetricBarComponent metricPresenter;

    public ProfileHeaderView(Context context) {
        super(context);
    }

    public ProfileHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ProfileHeaderView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Created after binding because it wraps the bound metricBar; setOnMetricClickListener,
        // setItem and bindAccount all depend on it.
        this.metricPresenter = new MetricBarComponent(metricBar, 4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(avatarImageView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(titleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(subtitleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(metricBar, widthMeasureSpec, 0, heightMeasureSpec, 0);

        // The wanted height comes from getTotalOuterHeight over the four children and is then
        // resolved against the parent's height spec.
        int heightSize = getTotalOuterHeight(new View[]{avatarImageView, titleTextView, subtitleTextView, metricBar});

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(heightSize, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        int maxHeight = getTotalOuterHeight(new View[]{avatarImageView, titleTextView, subtitleTextView, metricBar});
        int width = r - l;
        int contentLeft = getPaddingLeft();
        int contentRight = width - getPaddingRight();

        // Centres the stack in the content height: content 500 and children 400 start at 50, and
        // children taller than the content give a negative offset that pushes the block upward.
        int verticalOffset = (contentHeight - maxHeight) / 2;

        verticalOffset += layoutVerticalTop(avatarImageView, verticalOffset, contentLeft, contentRight, 1);
        verticalOffset += layoutVerticalTop(titleTextView, verticalOffset, contentLeft, contentRight, 1);
        verticalOffset += layoutVerticalTop(subtitleTextView, verticalOffset, contentLeft, contentRight, 1);
        layoutVerticalTop(metricBar, verticalOffset, contentLeft, contentRight, 1);
    }

    public void setOnMetricClickListener(MetricClickListener listener) {
        MetricBarComponent metricPresenter = this.metricPresenter;
        // A null listener clears the clickable types as well as the listener.
        metricPresenter.metricBar.setClickableMetricTypes(listener == null ? null : listener.getClickableMetricTypes());
        metricPresenter.clickListener = listener;
    }

    public void setItem(Section section) {
        String description = null;
        Image avatar = null;
        String verifiedType = null;

        // The name comes from tocSection; avatar, description and verified type come only from the
        // profile link.
        final String title = section.tocSection.authorDisplayName;

        final FeedSectionLink profileSectionLink = section.getMeta().profileSectionLink;
        if (profileSectionLink != null) {
            avatar = profileSectionLink.image;
            description = profileSectionLink.description;
            verifiedType = profileSectionLink.verifiedType;
        }

        // Without a profile link or its image, the default avatar is shown.
        if (avatar != null) {
            avatarImageView.setImage(avatar);
        } else {
            avatarImageView.setBitmap(R.drawable.avatar_default);
        }
        ViewUtil.setText(titleTextView, title);
        ViewUtil.setText(subtitleTextView, description);

        titleTextView.setVerifiedType(verifiedType);

        // Clearing first keeps the previous profile's metrics from showing until
        // MetricBarRefresher gets new data.
        metricPresenter.metricBar.clear();
        section.getSidebarObservable().subscribe(new MetricBarRefresher(metricPresenter));

    }


    public final void bindAccount(Account account, String s) {
        String userImageURL = null;
        String description = null;
        String name = null;
        // A null account leaves every value null, so the default avatar is shown with empty name
        // and description.
        if (account != null) {
            // account.userService may be null, so it is checked before its image is read.
            userImageURL = account.userService != null ? account.userService.getProfileImage() : null;
            name = account.getName();

            UserService userService = account.userService;
            if (userService != null) {
                description = userService.description;
                if (userService.profileSection != null) {
                    // The verified type is set only when a profile section exists; otherwise the
                    // title keeps whatever type it had before.
                    titleTextView.setVerifiedType(userService.profileSection.verifiedType);
                }
            }
        }

        if (userImageURL != null) {
            avatarImageView.setImage(userImageURL);
        } else {
            avatarImageView.setBitmap(R.drawable.avatar_default);
        }
        ViewUtil.setText(titleTextView, name);
        ViewUtil.setText(subtitleTextView, description);

        // A single commentary id is built from s, and metricsCallback receives the result to fill
        // the metric bar.
        FlipboardManager.sharedInstance.fetchCommentary(Collections.singletonList("flipboard-_posts_:m:" + s + "-0"), metricPresenter.metricsCallback);
    }
}
