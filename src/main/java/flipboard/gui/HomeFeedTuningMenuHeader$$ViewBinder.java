/*
 * Connects the nine child views of a HomeFeedTuningMenuHeader to its fields, routes the two tiles'
 * clicks to onLessSelected and onMoreSelected, and resolves four colors from resources. The tile
 * and container fields are plain View, so they are assigned without a cast. unbind clears only the
 * view fields and leaves the click listeners on the views.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class HomeFeedTuningMenuHeader$$ViewBinder<T extends HomeFeedTuningMenuHeader> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tuning_menu_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.tuning_menu_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.tuning_show_less_tile, "field 'showLessTile' and method 'onLessSelected'");
    target.showLessTile = view;
    // DebouncingOnClickListener drops a click that arrives while the previous debounced click is
    // still pending, so two taps in the same frame run the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        // target is final so that the anonymous listener can reach it. The tap goes to
        // onLessSelected, which toggles the tile and notifies the tile listener.
        target.onLessSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.tuning_thumb_down, "field 'thumbDownIcon'");
    target.thumbDownIcon = finder.castView(view, R.id.tuning_thumb_down, "field 'thumbDownIcon'");
    view = finder.findRequiredView(source, R.id.tuning_less_text, "field 'lessTextView'");
    target.lessTextView = finder.castView(view, R.id.tuning_less_text, "field 'lessTextView'");
    view = finder.findRequiredView(source, R.id.tuning_show_more_tile, "field 'showMoreTile' and method 'onMoreSelected'");
    target.showMoreTile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        // The same pattern for the show-more tile, routed to onMoreSelected.
        target.onMoreSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.tuning_thumb_up, "field 'thumbUpIcon'");
    target.thumbUpIcon = finder.castView(view, R.id.tuning_thumb_up, "field 'thumbUpIcon'");
    view = finder.findRequiredView(source, R.id.tuning_more_text, "field 'moreTextView'");
    target.moreTextView = finder.castView(view, R.id.tuning_more_text, "field 'moreTextView'");
    view = finder.findRequiredView(source, R.id.show_more_tile_content_container, "field 'showMoreTileContentContainer'");
    target.showMoreTileContentContainer = view;
    view = finder.findRequiredView(source, R.id.show_less_tile_content_container, "field 'showLessContentContainer'");
    target.showLessContentContainer = view;
    // The four tile colors are read here, once, after all the views have been found.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.colorBlack = res.getColor(R.color.true_black);
    target.colorThumbTint = res.getColor(R.color.hf_tuning_thumb_tint);
    target.colorUnselectedTile = res.getColor(R.color.hf_tuning_unselected_tile);
    target.colorTileNotSelected = res.getColor(R.color.hf_tuning_thumb_not_selected);
  }

  @Override public void unbind(T target) {
    target.titleView = null;
    target.showLessTile = null;
    target.thumbDownIcon = null;
    target.lessTextView = null;
    target.showMoreTile = null;
    target.thumbUpIcon = null;
    target.moreTextView = null;
    target.showMoreTileContentContainer = null;
    target.showLessContentContainer = null;
  }
}
