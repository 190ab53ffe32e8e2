/*
 * Shows a plain list of screen names and, when a row is tapped, starts the activity at the same
 * position in a parallel array of classes. The intent it starts with carries no extras.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Labs screen for trying out screens that need no arguments: each row opens one.
 */
public class TestActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    static final String[] LABELS = {"Page layouts", "Report an issue", "Blocked users", "Muted sources", "Read later", "Daydream settings"};
    /**
     * Must keep the same length and order as LABELS, because row i of the list opens SCREENS[i]. A
     * label with no class at its position throws ArrayIndexOutOfBoundsException when tapped.
     */
    static final Class<?>[] SCREENS = {DebugLayoutActivity.class, ReportIssueActivity.class, ManageBlockedUsersActivity.class,
            MuteActivity.class, ReadLaterActivity.class, FlipboardDreamSettings.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LABELS));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, SCREENS[position]));
    }

    @Override
    public final String getScreenName() {
        return "test";
    }
}
