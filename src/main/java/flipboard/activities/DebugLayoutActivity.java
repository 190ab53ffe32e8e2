/*
 * Lists the landscape page templates and writes the picked one into the static
 * SettingsFragment.forcedSectionTemplate, which stays in effect for the process until it is
 * changed. Row 0 lifts the override, so each template sits one row below its list index.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.model.SectionPageTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug list of the page layouts a section can use, with how many items each holds. Picking one
 * forces it for every section page (as the developer setting does); "Not forced" lifts that.
 */
public class DebugLayoutActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    List<SectionPageTemplate> templates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        templates = FlipboardApplication.instance.landscapeTemplates;
        List<String> rows = new ArrayList<>(templates.size() + 1);
        rows.add("Not forced");
        for (SectionPageTemplate template : templates) {
            SectionPageTemplate forced = SettingsFragment.forcedSectionTemplate;
            // The tick marks the template that is identical (==) to the forced one, not one merely
            // equal by name.
            rows.add((template == forced ? "\u2713 " : "") + template.name + " (" + template.getNumberOfItems() + " items"
                    + (template.dontUseNormally ? ", not used normally" : "") + ")");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifts by one for the Not forced row: row 3 picks templates.get(2).
        SettingsFragment.forcedSectionTemplate = position == 0 ? null : templates.get(position - 1);
        finish();
    }

    @Override
    public final String getScreenName() {
        return "debug_layout";
    }
}
