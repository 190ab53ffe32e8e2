/*
 * Shows a section's no-content view filling the frame, ready to switch to its loading state.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.NoContentView;
import flipboard.service.Section;

/**
 * Stands in for an item's page while its section loads: the section's no-content view, which
 * shows a loading indicator until told otherwise.
 */
public class LoadingView extends FrameLayout {
    public final NoContentView loadingLayout;

    public LoadingView(Context context, FlipboardActivity activity) {
        super(context);
        loadingLayout = (NoContentView) View.inflate(context, R.layout.no_content, null);
        Section section = activity.getSection();
        // With no section on the activity, the no-content view keeps its defaults.
        if (section != null) {
            loadingLayout.setSection(section);
        }
        addView(loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showLoading() {
        // Only turns loading on; nothing here turns it off again.
        loadingLayout.setLoading(true);
    }
}
