/*
 * Edits mutes on a copy of the user state. MuteListAdapter shows checked rows, taps flip the rows'
 * checked flags, and finish turns every unchecked row into an unmute. Nothing is sent while the
 * screen is open. On close, up to three requests go out: global author unmutes, cover-story author
 * unmutes, and source domain unmutes through syncUserState.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.UserState$MutedAuthor;
import flipboard.model.UserState$State;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User$38;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the muted sources, the authors muted everywhere and those muted in cover stories, each
 * checked. Whatever the user unchecks is unmuted when the screen closes.
 */
public class MuteActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /** A copy of the user's state, so the list does not change under the adapter. */
    UserState$State stateHolder;
    /**
     * This stays null until onCreate sets it; finish checks it, so a screen that finishes earlier
     * sends nothing.
     */
    MuteListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mute_activity);
        FLToolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.settings_muted_authors_title);

        stateHolder = manager.currentUser.copyUserState().state;
        adapter = new MuteListAdapter(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        ((TextView) findViewById(R.id.empty_text)).setText(R.string.settings_muted_authors_none);
        // With no rows, the list shows the "none" text instead.
        list.setEmptyView(findViewById(R.id.empty_text));
        list.setOnItemClickListener(this);
    }

    /**
     * A tap anywhere on an author row toggles its checkbox.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        // Only author rows toggle here; source domain rows keep their flag up to date through
        // SourceCheckListener instead.
        if (item instanceof AuthorItem) {
            CheckBox check = (CheckBox) view.findViewById(R.id.checkmark);
            // The checkbox is flipped first and its new state is copied into the item, keeping
            // view and model equal; finish reads only the model.
            check.setChecked(!check.isChecked());
            ((AuthorItem) item).checked = check.isChecked();
        }
    }

    @Override
    public void finish() {
        if (adapter != null) {
            User user = manager.currentUser;
            List<UserState$MutedAuthor> unmuted = uncheckedAuthors(adapter.authorItems);
            // An empty list skips the call, so closing the screen without changes sends no author
            // request.
            if (!unmuted.isEmpty()) {
                user.unmuteAuthors(unmuted, null);
            }
            List<UserState$MutedAuthor> unmutedInSection = uncheckedAuthors(adapter.sectionAuthorItems);
            if (!unmutedInSection.isEmpty()) {
                // The same step, but the unmute is limited to the cover stories section.
                user.unmuteAuthors(unmutedInSection, Section.COVER_STORIES_REMOTEID);
            }
            List<String> domains = new ArrayList<>();
            for (SourceDomainItem item : adapter.sourceDomainItems) {
                if (!item.checked) {
                    domains.add(item.domain);
                }
            }
            if (!domains.isEmpty()) {
                // The unchecked domains go to User$38, which is applied through syncUserState.
                user.syncUserState(new User$38(user, domains));
            }
            // RESULT_OK is set whenever the adapter exists, even if nothing was unchecked.
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private static List<UserState$MutedAuthor> uncheckedAuthors(List<AuthorItem> items) {
        List<UserState$MutedAuthor> authors = new ArrayList<>();
        // A null list gives an empty result, so finish skips that request.
        if (items != null) {
            for (AuthorItem item : items) {
                if (!item.checked) {
                    authors.add(item.author);
                }
            }
        }
        return authors;
    }

    @Override
    public final String getScreenName() {
        return "mute";
    }
}
