/*
 * Browses the JSON of feed items as a stack of pages. Each page is either a ListAdapter or a JSON
 * string. onCreate resolves the section and item from the extras and pushes a first list of the
 * levels that apply. onItemClick decides what to push from the type of the tapped row's object.
 * onBackPressed pops the stack and redisplays the page beneath, reusing the stored adapter or
 * text.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.json.JsonMapper;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen that shows the raw JSON of an item and browses the items of a section or of all
 * the user's sections. Started with the extras "feedItemId" and "sectionId"; back steps out one
 * level at a time.
 */
public class JsonExplorerActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    enum DisplayType {
        ITEM,
        SECTION,
        ALL_SECTIONS
    }

    FeedItem feedItem;
    Section section;
    private ListView listView;
    private View jsonContainer;
    private TextView jsonText;
    /** Each level shown: a ListAdapter or the JSON text of one object. */
    private final List<Object> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.json_explorer);
        FLToolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        toolbar.setTitle("JSON Explorer");
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        jsonContainer = findViewById(R.id.json_container);
        jsonText = (TextView) findViewById(R.id.json_text);

        Bundle extras = getIntent().getExtras();
        String sectionId = extras != null ? extras.getString("sectionId") : null;
        String feedItemId = extras != null ? extras.getString("feedItemId") : null;
        if (sectionId != null) {
            // The item is only looked up inside the section found here, so a feedItemId without a
            // matching sectionId is ignored.
            section = manager.currentUser.getSectionByRemoteId(sectionId);
        }
        if (section != null && feedItemId != null) {
            feedItem = section.findItem(feedItemId);
        }
        List<DisplayType> types = new ArrayList<>();
        if (feedItem != null) {
            types.add(DisplayType.ITEM);
        }
        if (section != null) {
            types.add(DisplayType.SECTION);
        }
        // All sections are always offered, so the first page has between one and three rows.
        types.add(DisplayType.ALL_SECTIONS);
        showPage(new DisplayTypeAdapter(this, types));
    }

    private void showPage(Object page) {
        pages.add(page);
        // pages holds every level shown so far. display only switches which view is visible.
        display(page);
    }

    private void display(Object page) {
        if (page instanceof ListAdapter) {
            listView.setAdapter((ListAdapter) page);
            listView.setVisibility(View.VISIBLE);
            jsonContainer.setVisibility(View.GONE);
        } else {
            jsonText.setText((String) page);
            jsonContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof DisplayType) {
            switch ((DisplayType) item) {
                case ITEM:
                    showPage(JsonMapper.dump(feedItem));
                    break;
                case SECTION:
                    // This reads section, which is set whenever the SECTION row was offered.
                    showPage(new FeedItemDebugAdapter(this, section.loadItems()));
                    break;
                case ALL_SECTIONS:
                    showPage(new SectionDebugAdapter(this, manager.currentUser.sections));
                    break;
            }
        } else if (item instanceof Section) {
            Section clicked = (Section) item;
            List<FeedItem> items = clicked.loadItems();
            // Nothing is pushed for an empty section, so the current list stays on screen while
            // the fetch runs.
            if (items.isEmpty()) {
                // An empty section is fetched; its row shows the count once the list is shown again.
                clicked.fetchItems(true, null, null);
            } else {
                showPage(new FeedItemDebugAdapter(this, items));
            }
        } else if (item instanceof FeedItem) {
            showPage(JsonMapper.dump(item));
        }
    }

    @Override
    public void onBackPressed() {
        // For example, after opening all sections, then a section, then an item, pages holds 4
        // entries. Three presses of back return to the first list, and the fourth leaves the
        // screen.
        if (pages.size() > 1) {
            pages.remove(pages.size() - 1);
            display(pages.get(pages.size() - 1));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final String getScreenName() {
        return "json_explorer";
    }
}
