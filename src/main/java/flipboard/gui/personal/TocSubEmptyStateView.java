/*
 * Fills a GenericEducationView for the TOPICS or PEOPLE drawer list. refreshView chooses header,
 * body and button strings, a header icon and a background image URL from item. onClick, shared by
 * the background image and the button, opens the topics screen or, for PEOPLE, a
 * GenericFragmentActivity.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.GenericEducationView;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardNavigator;

/**
 * The empty state view shown in the topics and people lists of the left drawer
 */
public class TocSubEmptyStateView extends GenericEducationView<TocDrawerListFragment$Filter> implements View.OnClickListener {

    public TocSubEmptyStateView(Context context) {
        super(context);
    }

    public TocSubEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TocSubEmptyStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    @Override
    public final void refreshView() {
        String backgroundURL = "";
        int headerTitleStringId = 0;
        int bodyStringId = 0;
        int buttonStringId = 0;
        // item must be set before this runs; a switch on a null enum throws NullPointerException.
        switch (item) {
            case TOPICS:
                headerTitleStringId = R.string.scrolling_toc_topics_empty_state_message_header;
                bodyStringId = R.string.scrolling_toc_topics_empty_state_message_body;
                backgroundURL = "http://cdn.content.example/emptystates/empty-topics-background.jpg";
                buttonStringId = R.string.find_topics_button;
                headerIconView.setVisibility(View.GONE);
                break;
            case PEOPLE:
                headerTitleStringId = R.string.scrolling_toc_people_empty_state_message_header;
                bodyStringId = R.string.scrolling_toc_people_empty_state_message_body;
                backgroundURL = "http://cdn.content.example/emptystates/empty-following-background.jpg";
                buttonStringId = R.string.find_people_to_follow_button;
                // Only PEOPLE sets an icon image; TOPICS hides the icon view instead.
                headerIconView.setImageResource(R.drawable.toc_empty_state_people_icon);
                break;
        }

        titleTextView.setText(headerTitleStringId);
        bodyTextView.setText(bodyStringId);
        buttonView.setText(buttonStringId);
        // The button is hidden when EnableSuggestedFollows is off, and nothing here makes it
        // visible again. The background image stays clickable.
        if (!FlipboardManager.sharedInstance.getConfigSetting().EnableSuggestedFollows) {
            buttonView.setVisibility(View.GONE);
        }
        backgroundImageView.setImage(backgroundURL);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // TOPICS always navigates. PEOPLE opens GenericFragmentActivity, titled with the
        // find-people string and argument 5, only while EnableSuggestedFollows is on, so with it
        // off a background click does nothing.
        switch (item) {
            case TOPICS:
                FlipboardNavigator.openFragmentFrom(getContext(), "toc_topics");
                break;
            case PEOPLE:
                if (FlipboardManager.sharedInstance.getConfigSetting().EnableSuggestedFollows) {
                    String title = getResources().getString(R.string.find_people_to_follow_button);
                    i = GenericFragmentActivity.createIntent(getContext(), title, 5);
                    getContext().startActivity(i);
                }
                break;
        }
    }
}
