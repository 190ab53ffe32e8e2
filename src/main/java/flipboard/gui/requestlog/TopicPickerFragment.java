/*
 * Fragment that lists the captured request log in the reverse of the order returned by
 * BaseCallback.getRequestLogEntries. Each row shows the entry's URL and a short age. Tapping a row
 * opens a FlipView for that entry on the back stack, and long-pressing a row copies its URL. The
 * adapter works on a snapshot copy, so new requests appear only when the options menu refresh item
 * calls populate again.
 */
package flipboard.gui.requestlog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.ImageToast;
import flipboard.io.BaseCallback;
import flipboard.model.RequestLogEntry;
import flipboard.toolbox.ViewUtil;
import flipboard.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TopicPickerFragment extends BaseFragment {
    /**
     * Kept so that populate can install a fresh adapter on refresh.
     */
    private ListView listView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) View.inflate(inflater.getContext(), R.layout.left_drawer_listview, null);
        this.listView = listView;
        List<RequestLogEntry> list = BaseCallback.getRequestLogEntries();
        populate(list);
        // Needed so onCreateOptionsMenu is called and the refresh item appears.
        setHasOptionsMenu(true);
        return listView;
    }

    private void populate(final List<RequestLogEntry> list) {
        // The log is copied before reversing, so the shared list is left untouched. Example: a log
        // of [a, b, c] is shown as c, b, a, with position 0 being c.
        final ArrayList reversed = new ArrayList(list);
        Collections.reverse(reversed);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public final Object getItem(int position) {
                return getEntry(position);
            }

            @Override
            public final int getCount() {
                return reversed.size();
            }

            private RequestLogEntry getEntry(int position) {
                return (RequestLogEntry) reversed.get(position);
            }

            @Override
            public final long getItemId(int position) {
                // Positions serve as ids because the snapshot never changes under this adapter.
                return (long) position;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                RowHolder r;
                // Row views are recycled. Text size and footer visibility are set once when a row
                // is created, and the holder stored in the view's tag gives later bindings direct
                // access to both labels.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.settings_click_row, null);
                    r = new RowHolder();
                    convertView.setTag(r);

                    r.textView = (FLLabelTextView) convertView.findViewById(R.id.settings_click_row_text);
                    r.textView.setTextSize(14);

                    r.footerView = (FLLabelTextView) convertView.findViewById(R.id.settings_click_row_footer);
                    r.footerView.setVisibility(View.VISIBLE);
                } else {
                    r = (RowHolder) convertView.getTag();
                }

                RequestLogEntry entry = getEntry(position);
                r.textView.setText(entry.url);
                // The footer text comes from the entry's UTC start time through
                // TimeFormatter.formatShortAge.
                r.footerView.setText(TimeFormatter.formatShortAge(getActivity(), entry.startTimeUTC));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the same reversed snapshot as the adapter, so the row that was tapped
                // and the entry that opens match.
                RequestLogEntry entry = (RequestLogEntry) reversed.get(position);
                FlipView view1 = new FlipView();
                view1.entry = entry;
                // Added to the back stack, so Back returns to this list.
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, view1).addToBackStack("single log entry").commit();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ViewUtil.copyToClipboard(getActivity(), ((RequestLogEntry) reversed.get(position)).url);
                ImageToast.makeText(getActivity(), "URL copied to clipboard.", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.requests_log, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled, but true is returned for every item, which marks any
        // selection as consumed.
        switch (item.getItemId()) {
            case R.id.flipboard_api_requests:
                List<RequestLogEntry> list = BaseCallback.getRequestLogEntries();
                // Builds a new reversed snapshot and adapter, so entries logged since the last
                // load become visible.
                populate(list);
                break;
        }
        return true;
    }
}
