/*
 * Opens the editor for one of the user's own magazines. createIntent serializes the magazine to
 * JSON with its remote id, and returns null when the section is not among the user's magazines.
 * onCreate places an EditMagazineFragment from those extras, using the platform fragment manager
 * rather than the support one. Back is routed into the fragment's save while it holds a magazine.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import flipboard.app.R;
import flipboard.json.JsonMapper;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Hosts EditMagazineFragment for one of the user's magazines. Extras: "edit_magazine_object" (the
 * magazine as JSON) and "sid". The fragment answers RESULT_CANCELED after edits (the section
 * reloads) or 1 after a delete (the section closes).
 */
public class MagazinePreferencesActivity extends FlipboardActivity {
    /**
     * Null when the section is not one of the user's magazines.
     */
    public static Intent createIntent(Section section, FlipboardActivity activity) {
        // The magazine is matched by the section's TOC remote id; the same id becomes "sid".
        Magazine magazine = FlipboardManager.sharedInstance.currentUser.getMagazineByRemoteId(section.tocSection.remoteid);
        if (magazine == null) {
            return null;
        }
        Intent intent = new Intent(activity, MagazinePreferencesActivity.class);
        intent.putExtra("edit_magazine_object", JsonMapper.toJson(magazine));
        intent.putExtra("sid", section.tocSection.remoteid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_with_toolbar_inverted);
        setSupportActionBar(getToolbar());
        // On recreation the fragment manager restores the editor itself, so it is only created on
        // the first start.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, EditMagazineFragment.newInstance(intent.getStringExtra("edit_magazine_object"), intent.getStringExtra("sid")))
                    .commit();
        }
    }

    /** Back saves the edits; the fragment closes the screen once the server has them. */
    @Override
    public void onBackPressed() {
        android.app.Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        // Without an editor fragment, or with a null magazine, back behaves normally and closes
        // the screen without saving.
        if (fragment instanceof EditMagazineFragment && ((EditMagazineFragment) fragment).magazine != null) {
            EditMagazineFragment.saveMagazine((EditMagazineFragment) fragment);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final String getScreenName() {
        return "magazine_preferences";
    }
}
