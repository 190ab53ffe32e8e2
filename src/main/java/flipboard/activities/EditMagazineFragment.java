/*
 * Edits one magazine, which is passed as JSON in the arguments, along with the id of its section.
 * onCreate decodes the magazine, finds the section and fills the preferences from them. Preference
 * clicks open text dialogs, sharing, cover reset or a delete confirmation. The preference
 * summaries and switches hold the edited values until saveMagazine copies them into the magazine
 * and sends an UpdateMagazineRequest. SaveMagazineCallback then cancels the delayed progress
 * dialog and reports the result on the UI thread.
 */
package flipboard.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import flipboard.usage.UsageLogger;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.EditTextDialog;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.settings.FLSwitchPreference;
import flipboard.json.JsonMapper;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$MagazineVisibility;
import flipboard.service.UpdateMagazineRequest;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$InviteFrom;
import flipboard.util.FlipboardNavigator;
import flipboard.util.ShareUtil;

public final class EditMagazineFragment extends BasePreferenceFragment {
    Magazine magazine;
    FlipboardActivity activity;
    private Section section;
    /**
     * Captured once per fragment; saveMagazine and the save runnables reach the current user
     * through it.
     */
    final FlipboardManager flipboardManager = FlipboardManager.sharedInstance;

    FLSwitchPreference invitePreference;
    FLSwitchPreference visibilityPreference;
    Preference titlePreference;
    Preference descriptionPreference;

    /**
     * Writes the edited values back to the magazine and sends the update. The progress
     * dialog is only shown if the request takes longer than 500 ms.
     */
    static void saveMagazine(EditMagazineFragment fragment) {
        // The progress dialog is created up front and shared by the delayed show, the cancel
        // listener and both result runnables.
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setMessageRes(R.string.editing_magazine_progress_text);
        progressDialog.callback = new EditCancelListener(fragment);
        // Built before the callback because SaveMagazineCallback needs this runnable to cancel the
        // delayed show.
        ShowProgressRunnable showProgress = new ShowProgressRunnable(fragment, progressDialog);
        SaveMagazineCallback saveCallback = new SaveMagazineCallback(fragment, showProgress, progressDialog);
        // Values are read from the preference summaries and trimmed, so trailing spaces typed in
        // the dialogs are dropped.
        fragment.magazine.title = fragment.titlePreference.getSummary().toString().trim();
        fragment.magazine.description = StringUtil.toPlainString(fragment.descriptionPreference.getSummary()).trim();
        // For a private-profile user, onCreate forces this switch off and disables it, so such a
        // user always saves a private magazine.
        fragment.magazine.magazineVisibility = fragment.visibilityPreference.isChecked() ? Section$MagazineVisibility.publicMagazine
                : Section$MagazineVisibility.privateMagazine;
        // The field still holds the switch even when onCreate removed it from the screen for a
        // non-public magazine.
        fragment.magazine.magazineContributorsCanInviteOthers = fragment.invitePreference.isChecked();
        User user = fragment.flipboardManager.currentUser;
        Magazine magazine = fragment.magazine;
        // The local copy is updated before the request; SaveSuccessRunnable updates it again once
        // the server accepts the change.
        user.updateMagazine(magazine);
        FlipboardManager manager = user.flipboardManager;
        new UpdateMagazineRequest(manager, user)
                .update(magazine.magazineTarget, magazine.magazineVisibility, magazine.title, magazine.description, magazine.magazineCategory,
                magazine.magazineContributorsCanInviteOthers, saveCallback);
        // Posted after the request starts; if a result arrives within 500 ms, cancelPost removes
        // it and no progress dialog appears.
        FlipboardManager.sharedInstance.postDelayed(showProgress, 500L);
    }

    /**
     * The magazine JSON is optional here, but onCreate treats its absence as an error; the Bundle
     * is sized for the two keys.
     */
    public static EditMagazineFragment newInstance(String magazineJson, String sectionId) {
        Bundle arguments = new Bundle(2);
        if (magazineJson != null) {
            arguments.putString("edit_magazine_object", magazineJson);
        }
        arguments.putString("edit_magazine_sectionid", sectionId);

        EditMagazineFragment f = new EditMagazineFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without the magazine there is nothing to edit. When useBackgroundExecutor is set this
        // throws; otherwise it logs an unwanted usage event, finishes the activity and returns
        // before any field is set.
        if (args == null || !args.containsKey("edit_magazine_object")) {
            if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                throw new IllegalArgumentException("Missing magazine object json!!");
            } else {
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "missing_magazine_in_edit_magazine");
                getActivity().finish();
                return;
            }
        }
        magazine = JsonMapper.fromJson(args.getString("edit_magazine_object"), Magazine.class);
        // The section is looked up by remote id; its contributors and TOC section drive the member
        // and sharing options below.
        section = flipboardManager.currentUser.getSectionByRemoteId(args.getString("edit_magazine_sectionid"));

        activity = (FlipboardActivity) getActivity();

        addPreferencesFromResource(R.xml.prefs_magazine);
        titlePreference = findPreference("pref_key_mag_title");
        titlePreference.setSummary(magazine.title);
        descriptionPreference = findPreference("pref_key_mag_description");
        descriptionPreference.setSummary(magazine.description);

        visibilityPreference = (FLSwitchPreference) findPreference("pref_key_mag_discoverable");
        // A private profile cannot publish, so the visibility switch is shown off, disabled and
        // carries a fixed message instead of on/off summaries.
        if (FlipboardManager.sharedInstance.currentUser.privateProfile) {
            visibilityPreference.setSummary(R.string.magazine_private_profile_msg);
            visibilityPreference.setSummaryOn(null);
            visibilityPreference.setSummaryOff(null);
            visibilityPreference.setChecked(false);
            visibilityPreference.setEnabled(false);
        } else {
            visibilityPreference.setChecked(magazine.isMagazineVisible());
        }

        invitePreference = (FLSwitchPreference) findPreference("pref_key_members_can_invite");
        // The invite switch is kept only for public magazines; for any other visibility it is
        // removed from the general category.
        if (magazine.magazineVisibility == Section$MagazineVisibility.publicMagazine) {
            invitePreference.setChecked(magazine.magazineContributorsCanInviteOthers);
        } else {
            ((PreferenceCategory) findPreference("pref_cat_key_general")).removePreference(findPreference("pref_key_members_can_invite"));
        }

        // Manage members is removed when the section has no contributors; the click handler checks
        // the same condition again.
        if (section.contributors == null || section.contributors.isEmpty()) {
            ((PreferenceCategory) findPreference("pref_cat_key_general")).removePreference(findPreference("pref_key_manage_members"));
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        final EditTextDialog editTextDialog;
        // Cases that return true mark the click as handled. Manage members, invite and share link
        // break out and fall through to return false.
        switch (preference.getKey()) {
            case "pref_key_mag_title":
                editTextDialog = new EditTextDialog();
                editTextDialog.inputType = 663552;
                editTextDialog.maxCharacters = 140;
                editTextDialog.singleLine = true;
                editTextDialog.text = preference.getSummary();
                // The validator feeds EditDialogCallback's isValid check, so an empty or too-long
                // title keeps the dialog open.
                editTextDialog.validators.add(new MagazineTitleValidator(this, ""));
                showEditDialog(editTextDialog, preference, R.string.edit_magazine_title_placeholder);
                return true;
            case "pref_key_mag_description":
                editTextDialog = new EditTextDialog();
                editTextDialog.inputType = 147456;
                editTextDialog.maxLines = 8;
                editTextDialog.text = preference.getSummary();
                showEditDialog(editTextDialog, preference, R.string.edit_magazine_description_placeholder);
                return true;
            case "pref_key_manage_members":
                if (section.contributors != null && !section.contributors.isEmpty()) {
                    FlipboardNavigator.openSectionFeed((Context) activity, section.tocSection.remoteid);
                }
                break;
            case "pref_key_invite_people":
                ShareUtil.shareSectionCover(activity, section, true, UsageEvent$InviteFrom.magazine_menu);
                break;
            case "pref_key_share_link":
                ShareUtil.shareSectionCover(activity, section, false, UsageEvent$InviteFrom.magazine_menu);
                break;
            // Adds a null item to the magazine; on success ResetCoverCallback shows a done toast.
            case "pref_key_reset_cover":
                ShareUtil.addItemToMagazine(section, null, new ResetCoverCallback(this));
                return true;
            case "pref_key_members_delete":
                BaseDialogFragment deleteDialog = new BaseDialogFragment();
                deleteDialog.title = activity.getString(R.string.delete_section_alert_title);
                deleteDialog.message = Format.format(activity.getString(R.string.delete_section_alert_message_format), magazine.title);
                // The buttons are deliberately crossed: positive is labeled cancel and negative is
                // labeled delete, so DeleteMagazineListener.onNegative performs the delete.
                deleteDialog.setPositiveTextRes(R.string.cancel_button);
                deleteDialog.setNegativeTextRes(R.string.delete_button);
                deleteDialog.callback = new DeleteMagazineListener(this);
                deleteDialog.show(activity.getSupportFragmentManager(), "delete_magazine_dialog");
                return true;
        }

        return false;
    }

    /**
     * The dialog is made non-cancelable, so it closes only through its buttons, and
     * EditDialogCallback then decides whether to apply the text.
     */
    private void showEditDialog(EditTextDialog editTextDialog, Preference preference, int titleRes) {
            editTextDialog.setTitleRes(titleRes);
            editTextDialog.cancelable = false;
            editTextDialog.setPositiveTextRes(R.string.ok_button);
            editTextDialog.setNegativeTextRes(R.string.cancel_button);
            editTextDialog.callback = new EditDialogCallback(this, editTextDialog, preference);
            editTextDialog.showSafely(activity, "edit_dialog");
        }
}
