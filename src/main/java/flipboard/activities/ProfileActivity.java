/*
 * Hosts ProfileFragmentScrolling in a plain fragment container.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.section.ProfileFragmentScrolling;

/**
 * The user's own profile (ProfileFragmentScrolling) as a screen of its own.
 */
public class ProfileActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, ProfileFragmentScrolling.newInstance()).commit();
        }
    }

    @Override
    public final String getScreenName() {
        return "profile";
    }
}
