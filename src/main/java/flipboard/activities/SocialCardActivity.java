/*
 * Hosts a SocialCardFragment for the inherited currentItem in a bottom-sheet activity. On a fresh
 * start it builds the fragment, passing the item, the section and the navigation source, plus the
 * origin section, extras and title when the launched_by_sstream extra is set. It then adds the
 * fragment under the tag "social_card". After recreation it finds the existing fragment by that
 * tag instead, and send forwards clicks to it.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.util.Log;

public class SocialCardActivity extends FeedActivity {
    SocialCardFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useBottomSheet = true;

        setContentView(R.layout.fragment_container);

        // currentItem and section come from the FeedActivity superclass. When currentItem is null,
        // no fragment is created and fragment stays null.
        if (currentItem == null) {
            // Nothing to show without a feed item
            Log log = Log.defaultLog;
            finish();
        } else {
            // A saved state means the fragment manager has already restored the fragment. Adding a
            // new one would create a duplicate, so the else branch fetches the restored fragment
            // by tag.
            if (savedInstanceState == null) {
                fragment = new SocialCardFragment();
                fragment.setFeedItem(currentItem);
                fragment.mSection = section;
                String navFrom = getIntent().getStringExtra("extraNavFrom");
                if (navFrom != null) {
                    // valueOf throws if the extra names no constant. With no extra, the fragment's
                    // navFrom is left as it is.
                    fragment.navFrom = UsageEvent$SocialCardNavFrom.valueOf(navFrom);
                }

                if (getIntent().getBooleanExtra("launched_by_sstream", false)) {
                    String flipboardButtonSectionId = getIntent().getStringExtra("extra_origin_section_id");
                    Bundle contentDiscoveryExtras = getIntent().getBundleExtra("extra_content_discovery_from_source");
                    String flipboardButtonTitle = getIntent().getStringExtra("extra_flipboard_button_title");
                    fragment.hasFromSection = launchedBySStream;
                    // A missing origin section id gives a null mFromSection instead of a lookup.
                    fragment.mFromSection = flipboardButtonSectionId == null
                            ? null
                            : fragment.flipboardManager.currentUser.getSectionByRemoteId(flipboardButtonSectionId);
                    fragment.mFromExtras = contentDiscoveryExtras;
                    fragment.mFromTitle = flipboardButtonTitle;
                }

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment, "social_card")
                        .commit();
            } else {
                fragment = (SocialCardFragment) getSupportFragmentManager().findFragmentByTag("social_card");
            }
        }
    }

    public void send(View v) {
        // fragment can be null when currentItem was missing or the tag lookup found nothing. In
        // that case the click does nothing.
        if (fragment != null) {
            fragment.send(v);
        }
    }

    @Override
    public final String getScreenName() {
        return "social_card";
    }
}
