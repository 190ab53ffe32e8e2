/*
 * A vertical layout that, after inflation, finds a loading indicator, a title and a message and
 * starts in the loading state. setLoading switches between the indicator and the message;
 * setSection fills the title and never changes that state. Both setters need inflation to have
 * finished.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.Section;

/**
 * What a section shows while it has no items: a loading indicator while it loads, then the
 * section's title and a "no items" message. It starts out loading.
 */
public class NoContentView extends LinearLayout {
    private View loadingIndicator;
    private TextView titleView;
    private View messageView;

    public NoContentView(Context context) {
        super(context);
    }

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingIndicator = findViewById(R.id.loading_indicator_with_text);
        titleView = (TextView) findViewById(R.id.no_content_title);
        messageView = findViewById(R.id.no_content_message);
        // Starting in the loading state keeps the "no items" message hidden until loading ends.
        setLoading(true);
    }

    public void setSection(Section section) {
        String title = section.getTitle();
        titleView.setText(title);
        // A section without a title hides the title view.
        titleView.setVisibility(title != null ? VISIBLE : GONE);
    }

    public void setLoading(boolean loading) {
        // Exactly one of the indicator and the message is visible; the title is left as it is.
        loadingIndicator.setVisibility(loading ? VISIBLE : GONE);
        messageView.setVisibility(loading ? GONE : VISIBLE);
    }
}
