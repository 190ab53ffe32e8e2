/*
 * Fragment that shows one request log entry as formatted JSON inside nested vertical and
 * horizontal scroll views. A placeholder text is shown first. An AsyncTask then formats the entry
 * off the main thread and replaces the text with the result. The entry field must be set before
 * the fragment's view is created, as TopicPickerFragment does when a row is tapped.
 */
package flipboard.gui.requestlog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.RequestLogEntry;
import flipboard.toolbox.StringUtil;

public final class FlipView extends BaseFragment {
    /**
     * Read by the background task; when it is null, an empty string replaces the placeholder.
     */
    RequestLogEntry entry;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int margin = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setPadding(margin, margin, margin, margin);
        scrollView.setFillViewport(true);
        // Nested inside the vertical scroll view, so long lines scroll sideways while the whole
        // text still scrolls up and down.
        HorizontalScrollView hsv = new HorizontalScrollView(context);
        scrollView.addView(hsv);
        final FLTextView textView = new FLTextView(context);
        textView.setText("Parsing and formatting json...");
        hsv.addView(textView);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                RequestLogEntry current = entry;
                return current != null ? StringUtil.formatJson(current.toString()) : "";
            }

            @Override
            protected void onPostExecute(String s) {
                // onPostExecute runs on the main thread, so it can update the text view here.
                super.onPostExecute(s);
                textView.setText(s);
            }
        }.execute((Void) null);
        return scrollView;
    }
}
