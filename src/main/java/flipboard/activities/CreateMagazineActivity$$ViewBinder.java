/*
 * Connects the views of the create-magazine layout to the fields of a CreateMagazineActivity and
 * routes their clicks to its handler methods. bind looks each view up by id in source, casts it to
 * the field's type and stores it on target. For views that also have handlers, it attaches a click
 * listener that calls the matching target method. unbind clears every field that bind set on the
 * same target.
 */
package flipboard.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.actionbar.FLToolbar;

public class CreateMagazineActivity$$ViewBinder<T extends CreateMagazineActivity>
        implements ViewBinder<T> {
    /**
     * findRequiredView fails when the id is absent from source, and castView fails when the view
     * is not of the field's type; the quoted strings name the field or method in that error. The
     * local view is reused for each id, so each setOnClickListener call applies to the view looked
     * up just before it.
     */
    @Override public void bind(final Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.create_magazine_background_image, "field 'backgroundImageView'");
        target.backgroundImageView = finder.<FLImageView>castView(view, R.id.create_magazine_background_image, "field 'backgroundImageView'");
        view = finder.findRequiredView(source, R.id.create_magazine_next_button, "field 'nextButton' and method 'onNextClick'");
        target.nextButton = finder.<TextView>castView(view, R.id.create_magazine_next_button, "field 'nextButton'");
        // The anonymous listener captures target, so a click runs onNextClick on the activity that
        // was bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                target.onNextClick();
            }
        });
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.<FLToolbar>castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.create_magazine_edit_title, "field 'editTitle'");
        target.editTitle = finder.<EditText>castView(view, R.id.create_magazine_edit_title, "field 'editTitle'");
        view = finder.findRequiredView(source, R.id.create_magazine_edit_description, "field 'editDescription'");
        target.editDescription = finder.<EditText>castView(view, R.id.create_magazine_edit_description, "field 'editDescription'");
        view = finder.findRequiredView(source, R.id.create_magazine_visibility_toggle, "field 'discoverabilityToggle' and method 'onDiscoverabilityToggled'");
        target.discoverabilityToggle = finder.<SwitchCompat>castView(view, R.id.create_magazine_visibility_toggle, "field 'discoverabilityToggle'");
        // The switch has already flipped its own checked state by the time this listener runs, so
        // the handler only refreshes the summary for this id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                target.onDiscoverabilityToggled(v);
            }
        });
        // Stored as a plain View with no cast. Clicks here go to the same handler as the switch,
        // which flips the switch itself for this id.
        view = finder.findRequiredView(source, R.id.create_magazine_discoverability_container, "field 'discoverabilityContainer' and method 'onDiscoverabilityToggled'");
        target.discoverabilityContainer = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                target.onDiscoverabilityToggled(v);
            }
        });
        view = finder.findRequiredView(source, R.id.create_magazine_button_container, "field 'buttonsContainer'");
        target.buttonsContainer = finder.<LinearLayout>castView(view, R.id.create_magazine_button_container, "field 'buttonsContainer'");
        // The invite row and the share-link row share onInviteClick, which tells them apart by the
        // clicked view's id.
        view = finder.findRequiredView(source, R.id.create_magazine_invite_people, "field 'invitePeopleText' and method 'onInviteClick'");
        target.invitePeopleText = finder.<TextView>castView(view, R.id.create_magazine_invite_people, "field 'invitePeopleText'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                target.onInviteClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.create_magazine_call_to_action, "field 'callToActionTextView'");
        target.callToActionTextView = finder.<TextView>castView(view, R.id.create_magazine_call_to_action, "field 'callToActionTextView'");
        view = finder.findRequiredView(source, R.id.create_magazine_share_link, "field 'shareLinkText' and method 'onInviteClick'");
        target.shareLinkText = finder.<TextView>castView(view, R.id.create_magazine_share_link, "field 'shareLinkText'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                target.onInviteClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.create_magazine_edit_container, "field 'editContainer'");
        target.editContainer = view;
        view = finder.findRequiredView(source, R.id.create_magazine_discoverability_summary, "field 'discoverabilitySummary'");
        target.discoverabilitySummary = finder.<TextView>castView(view, R.id.create_magazine_discoverability_summary, "field 'discoverabilitySummary'");
        view = finder.findRequiredView(source, R.id.create_magazine_edit_text_container, "field 'editTextsContainer'");
        target.editTextsContainer = view;
        // Holds five views in a fixed order: call to action, invite divider, invite row,
        // share-link divider and share link. Three of them are also stored in their own fields
        // above, so the list and those fields point at the same view objects. The activity
        // staggers its entrance animation by position in this list.
        target.inviteViews = Finder.listOf(finder.<View>findRequiredView(source, R.id.create_magazine_call_to_action, "field 'inviteViews'"), finder.<View>findRequiredView(source, R.id.create_magazine_invite_people_divider, "field 'inviteViews'"), finder.<View>findRequiredView(source, R.id.create_magazine_invite_people, "field 'inviteViews'"), finder.<View>findRequiredView(source, R.id.create_magazine_share_link_divider, "field 'inviteViews'"), finder.<View>findRequiredView(source, R.id.create_magazine_share_link, "field 'inviteViews'"));
    }

    /**
     * Clears each reference set by bind, including the list, so the target keeps no views after
     * unbinding; the click listeners stay attached to the views themselves.
     */
    @Override public void unbind(T target) {
        target.backgroundImageView = null;
        target.nextButton = null;
        target.toolbar = null;
        target.editTitle = null;
        target.editDescription = null;
        target.discoverabilityToggle = null;
        target.discoverabilityContainer = null;
        target.buttonsContainer = null;
        target.invitePeopleText = null;
        target.callToActionTextView = null;
        target.shareLinkText = null;
        target.editContainer = null;
        target.discoverabilitySummary = null;
        target.editTextsContainer = null;
        target.inviteViews = null;
    }
}
