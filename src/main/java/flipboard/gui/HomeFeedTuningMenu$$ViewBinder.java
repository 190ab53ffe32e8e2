/*
 * Binds the header and list children of a HomeFeedTuningMenu and resolves three color resources
 * into its int fields, using the source's context. unbind clears only the two view references; the
 * colors are plain ints and keep their values.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class HomeFeedTuningMenu$$ViewBinder<T extends HomeFeedTuningMenu> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tuning_menu_header, "field 'homeFeedTuningMenuHeader'");
    target.homeFeedTuningMenuHeader = finder.castView(view, R.id.tuning_menu_header, "field 'homeFeedTuningMenuHeader'");
    view = finder.findRequiredView(source, R.id.tuning_menu_list, "field 'homeFeedTuningMenuList'");
    target.homeFeedTuningMenuList = finder.castView(view, R.id.tuning_menu_list, "field 'homeFeedTuningMenuList'");
    // The colors are read once, at bind time, so they change only if bind runs again.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.colorMenuBorder = res.getColor(R.color.hf_tuning_menu_border);
    target.colorShowLess = res.getColor(R.color.hf_tuning_description_show_less);
    target.colorShowMore = res.getColor(R.color.hf_tuning_description_show_more);
  }

  @Override public void unbind(T target) {
    target.homeFeedTuningMenuHeader = null;
    target.homeFeedTuningMenuList = null;
  }
}
