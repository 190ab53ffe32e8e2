package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.toc.TocSubTabsFragment;

/**
 * The table of contents as the root screen (tablets, or phones with the tab home turned off): the
 * user's sections, people, topics and accounts, under the toolbar.
 */
public class TOCActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toc);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new TocSubTabsFragment(), "toc")
                    .commit();
        }
    }

    /** Fetches every section of the user again. */
    public void refresh() {
        manager.currentUser.refreshSections(false);
    }

    @Override
    public String getScreenName() {
        return "toc";
    }
}
