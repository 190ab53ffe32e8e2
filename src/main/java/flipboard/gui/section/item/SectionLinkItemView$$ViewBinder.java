/*
 * ButterKnife view binder for SectionLinkItemView, reached when the item view calls
 * ButterKnife.bind on itself after inflation. bind finds each required child by id in the source,
 * casts it to the type of the target's field and stores it there. The quoted field names appear in
 * the library's error when a view is missing or has the wrong type. unbind clears every field that
 * bind set.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class SectionLinkItemView$$ViewBinder<T extends SectionLinkItemView> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        View view;
        // Each of the eight lookups fails instead of returning null, so the layout must contain
        // all eight ids.
        view = finder.findRequiredView(source, R.id.section_link_image, "field 'image'");
        target.image = finder.castView(view, R.id.section_link_image, "field 'image'");
        view = finder.findRequiredView(source, R.id.section_link_name, "field 'name'");
        target.name = finder.castView(view, R.id.section_link_name, "field 'name'");
        view = finder.findRequiredView(source, R.id.section_link_author, "field 'author'");
        target.author = finder.castView(view, R.id.section_link_author, "field 'author'");
        view = finder.findRequiredView(source, R.id.section_link_description, "field 'description'");
        target.description = finder.castView(view, R.id.section_link_description, "field 'description'");
        view = finder.findRequiredView(source, R.id.follow_button, "field 'followButton'");
        target.followButton = finder.castView(view, R.id.follow_button, "field 'followButton'");
        view = finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'");
        target.itemActionBar = finder.castView(view, R.id.item_action_bar, "field 'itemActionBar'");
        view = finder.findRequiredView(source, R.id.attribution_service, "field 'attributionService'");
        target.attributionService = finder.castView(view, R.id.attribution_service, "field 'attributionService'");
        view = finder.findRequiredView(source, R.id.section_link_content, "field 'contentContainer'");
        target.contentContainer = finder.castView(view, R.id.section_link_content, "field 'contentContainer'");
    }

    /**
     * Clears the same eight fields that bind sets.
     */
    @Override public void unbind(T target) {
        target.image = null;
        target.name = null;
        target.author = null;
        target.description = null;
        target.followButton = null;
        target.itemActionBar = null;
        target.attributionService = null;
        target.contentContainer = null;
    }
}
