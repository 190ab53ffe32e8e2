/*
 * Binds ProfileHeaderView's avatar, title, subtitle and metric bar fields to views found by id,
 * casting each to its type, and nulls them on unbind. ProfileHeaderView.onFinishInflate builds its
 * metric presenter from metricBar right after binding, so the layout must hold profile_metric_bar,
 * or binding fails before that step.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ProfileHeaderView$$ViewBinder<T extends ProfileHeaderView> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        target.avatarImageView = finder.castView((View) finder.findRequiredView(source, R.id.avatar_image, "field 'avatarImageView'"), R.id.avatar_image, "field 'avatarImageView'");
        target.titleTextView = finder.castView((View) finder.findRequiredView(source, R.id.profile_title, "field 'titleTextView'"), R.id.profile_title, "field 'titleTextView'");
        target.subtitleTextView = finder.castView((View) finder.findRequiredView(source, R.id.profile_subtitle, "field 'subtitleTextView'"), R.id.profile_subtitle, "field 'subtitleTextView'");
        target.metricBar = finder.castView((View) finder.findRequiredView(source, R.id.profile_metric_bar, "field 'metricBar'"), R.id.profile_metric_bar, "field 'metricBar'");
    }

    @Override public void unbind(T target) {
        target.avatarImageView = null;
        target.titleTextView = null;
        target.subtitleTextView = null;
        target.metricBar = null;
    }
}
