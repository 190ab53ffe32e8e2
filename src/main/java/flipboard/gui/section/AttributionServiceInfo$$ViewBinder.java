/*
 * Wires the five @Bind fields of AttributionServiceInfo to views in its inflated layout. bind
 * looks up each id through ButterKnife's Finder, which throws if a required view is missing, and
 * casts the typed fields. unbind sets every field back to null so the target no longer points at
 * those views.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class AttributionServiceInfo$$ViewBinder<T extends AttributionServiceInfo> implements ButterKnife.ViewBinder<T> {
    /**
     * The two plain View fields, caretIconWrapper and reasonDivider, are assigned without a cast.
     * The quoted field name is only used in the error message when a lookup fails.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.attribution_caret, "field 'caretIcon'");
        target.caretIcon = finder.castView(view, R.id.attribution_caret, "field 'caretIcon'");
        view = finder.findRequiredView(source, R.id.attribution_caret_wrapper, "field 'caretIconWrapper'");
        target.caretIconWrapper = view;
        view = finder.findRequiredView(source, R.id.attribution_reason, "field 'reasonTextField'");
        target.reasonTextField = finder.castView(view, R.id.attribution_reason, "field 'reasonTextField'");
        view = finder.findRequiredView(source, R.id.attribution_reason_divider, "field 'reasonDivider'");
        target.reasonDivider = view;
        view = finder.findRequiredView(source, R.id.attribution_status_reply, "field 'reply'");
        target.reply = finder.castView(view, R.id.attribution_status_reply, "field 'reply'");
    }

    @Override public void unbind(T target) {
        target.caretIcon = null;
        target.caretIconWrapper = null;
        target.reasonTextField = null;
        target.reasonDivider = null;
        target.reply = null;
    }
}
