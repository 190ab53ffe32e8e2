/*
 * Connects the ten view fields of a SectionCover to its child views by resource id when
 * ButterKnife.bind runs, and clears them on unbind. bind looks up each required view in source and
 * casts it to the field's declared type. The quoted field description passed alongside each id is
 * what ButterKnife reports when a view is missing or has the wrong type. unbind nulls every field,
 * so the target stops holding its views.
 */
package flipboard.gui.section.cover;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class SectionCover$$ViewBinder<T extends SectionCover> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // castView checks the found view against the declared field type; bottomGradient, below,
        // skips castView because its field is a plain View.
        target.backgroundImageView = (flipboard.gui.FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_background_image, "field 'backgroundImageView'"), R.id.section_cover_background_image, "field 'backgroundImageView'");
        target.bottomGradient = (View) finder.findRequiredView(source, R.id.section_cover_bottom_gradient, "field 'bottomGradient'");
        target.titleTextView = (flipboard.gui.FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_title, "field 'titleTextView'"), R.id.section_cover_title, "field 'titleTextView'");
        target.subtitleTextView = (flipboard.gui.FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_subtitle, "field 'subtitleTextView'"), R.id.section_cover_subtitle, "field 'subtitleTextView'");
        target.contributorInfo = (android.widget.LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_contributors_info, "field 'contributorInfo'"), R.id.section_cover_contributors_info, "field 'contributorInfo'");
        target.authorTextView = (flipboard.gui.FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_author, "field 'authorTextView'"), R.id.section_cover_author, "field 'authorTextView'");
        target.contributorAvatars = (CoverContributors) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_contributor_avatars, "field 'contributorAvatars'"), R.id.section_cover_contributor_avatars, "field 'contributorAvatars'");
        target.infoTextView = (flipboard.gui.FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_info, "field 'infoTextView'"), R.id.section_cover_info, "field 'infoTextView'");
        target.metricBar = (flipboard.gui.MetricBar) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_metric_bar, "field 'metricBar'"), R.id.section_cover_metric_bar, "field 'metricBar'");
        target.articleCountTextView = (flipboard.gui.FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.section_cover_article_count, "field 'articleCountTextView'"), R.id.section_cover_article_count, "field 'articleCountTextView'");
    }

    @Override
    public void unbind(T target) {
        // After unbind, any SectionCover method that touches these fields would meet null until
        // bind runs again.
        target.backgroundImageView = null;
        target.bottomGradient = null;
        target.titleTextView = null;
        target.subtitleTextView = null;
        target.contributorInfo = null;
        target.authorTextView = null;
        target.contributorAvatars = null;
        target.infoTextView = null;
        target.metricBar = null;
        target.articleCountTextView = null;
    }
}
