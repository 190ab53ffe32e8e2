/*
 * Every change to the query text reruns search from the text watcher, and setSection runs it once
 * with an empty query. Each run builds a new match list from section.loadItems() and passes it to
 * the adapter. An empty query matches every item that has at least one non-null field among those
 * checked, because every string contains the empty string. Both sides are lowercased in the
 * default locale, so matching ignores case.
 */
package flipboard.gui.discovery;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.gui.SimpleTextWatcher;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Debug view that searches the loaded items of a section: a query field over a list of the items
 * whose title, partner, feed URL or author contains the query.
 */
public class SectionSearchView extends LinearLayout {
    /**
     * Created once in the constructor and given a new list on every search.
     */
    private final SectionSearchAdapter adapter;
    private Section section;

    public SectionSearchView(Context context) {
        this(context, null);
    }

    public SectionSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        EditText queryView = new EditText(context);
        queryView.setSingleLine();
        queryView.setHint("Search section items");
        queryView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        addView(queryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(context);
        adapter = new SectionSearchAdapter(this, (byte) 0);
        listView.setAdapter(adapter);
        // A zero height with weight 1 lets the list take all the space left below the query field.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * The section whose items are searched; all its loaded items are listed until a query is typed.
     */
    public void setSection(Section section) {
        this.section = section;
        search("");
    }

    final void search(String query) {
        List<FeedItem> matches = new ArrayList<FeedItem>();
        // Without a section, or when loadItems returns null, the adapter gets an empty list.
        List<FeedItem> items = section != null ? section.loadItems() : null;
        if (items != null) {
            // The query is lowercased once here, and matches lowercases each field the same way,
            // so "NeWs" finds the title "Daily News".
            String lowerQuery = query.toLowerCase(Locale.getDefault());
            for (FeedItem item : items) {
                if (matches(item.getTitle(), lowerQuery) || matches(item.partnerID, lowerQuery)
                        || matches(item.feedUrl, lowerQuery) || matches(item.authorUsername, lowerQuery)
                        || matches(item.authorDisplayName, lowerQuery)) {
                    matches.add(item);
                }
            }
        }
        adapter.setItems(matches);
    }

    private static boolean matches(String text, String lowerQuery) {
        // A null field never matches, even for an empty query.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(lowerQuery);
    }
}
