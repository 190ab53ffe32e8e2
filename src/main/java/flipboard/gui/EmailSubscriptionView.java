/*
 * Built through create, which inflates the layout, fills in the title and body and wires the
 * button; the plain constructors serve inflation. A tap on the button first submits a usage event
 * typed email_subscription with nav_from set to from. It then opens account creation with the same
 * from, so both carry one source label.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.FlipboardNavigator;

/**
 * Invites a signed-out user to an email digest: its title, what it brings, and a button that
 * starts creating the account the subscription goes with.
 */
public class EmailSubscriptionView extends LinearLayout {

    public EmailSubscriptionView(Context context) {
        super(context);
    }

    public EmailSubscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * from names the screen the invitation is on, for usage and the account creation.
     */
    public static EmailSubscriptionView create(final FlipboardActivity activity, String title, String body, final String from) {
        // The layout's root must be an EmailSubscriptionView or this cast fails. It is inflated
        // with no parent, so the caller must add it to one.
        EmailSubscriptionView view = (EmailSubscriptionView) View.inflate(activity, R.layout.email_subscription_view, null);
        ((FLTextView) view.findViewById(R.id.email_subscription_title)).setText(title);
        ((FLTextView) view.findViewById(R.id.email_subscription_body)).setText(body);
        // The listener captures activity and from, so it keeps the activity reachable for as long
        // as the view lives.
        view.findViewById(R.id.email_subscription_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is submitted before navigation starts, so it is recorded even if
                // opening the next screen throws.
                UsageEvent.create(UsageEvent$EventAction.tap, UsageEvent$EventCategory.general)
                        .set(UsageEvent$CommonEventData.type, "email_subscription")
                        .set(UsageEvent$CommonEventData.nav_from, from)
                        .submit();
                FlipboardNavigator.openCreateAccountFrom(activity, from);
            }
        });
        return view;
    }
}
