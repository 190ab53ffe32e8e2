// Part of the Helpshift SDK stand-in: one FAQ question as shown on the help screen, with its web
// view (QuestionWebView) and the "was this helpful?" row, through the fields the SDK's page client
// QuestionWebViewClient uses: title and body (HTML, as loaded; the client marks search terms in
// them), rating (0 none yet, 1 helpful, -1 not helpful), noFeedback for this question,
// feedbackGiven on an earlier visit, termsMarked, extras ("searchTerms"), the activity as context,
// and the feedback row with its prompt, yes/no buttons, thanks, sorry and contact-us button.
package com.helpshift.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.Faq;
import com.helpshift.Helpshift;
import com.helpshift.app.FaqActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public final class QuestionPage {
    private static final String PREFS = "helpshift_feedback";

    public final Faq faq;
    public final QuestionWebView webView;
    String title;
    String body;
    int rating;
    boolean noFeedback;
    boolean feedbackGiven;
    boolean termsMarked;
    final HashMap<String, Object> extras = new HashMap<>();
    final Context context;
    final LinearLayout feedbackLayout;
    final TextView helpfulPrompt;
    final Button yesButton;
    final Button noButton;
    final TextView thanksText;
    final TextView sorryText;
    final Button contactButton;

    public QuestionPage(FaqActivity activity, FrameLayout customViewContainer, Faq faq, ArrayList<String> searchTerms) {
        this.faq = faq;
        this.context = activity;
        this.title = Html.escapeHtml(faq.title);
        this.body = faq.body;
        this.noFeedback = !faq.feedback;
        this.feedbackGiven = prefs().contains(faq.id);
        if (searchTerms != null) {
            extras.put("searchTerms", searchTerms);
        }

        feedbackLayout = new LinearLayout(activity);
        feedbackLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        feedbackLayout.setPadding(padding, padding, padding, padding);
        helpfulPrompt = text(activity, "Was this helpful?");
        yesButton = button(activity, "Yes");
        noButton = button(activity, "No");
        thanksText = text(activity, "Thanks for letting us know.");
        sorryText = text(activity, "Sorry this didn't help.");
        contactButton = button(activity, "Contact us");
        for (View view : new View[]{helpfulPrompt, yesButton, noButton, thanksText, sorryText, contactButton}) {
            feedbackLayout.addView(view);
            view.setVisibility(View.GONE);
        }
        feedbackLayout.setVisibility(noFeedback || feedbackGiven ? View.GONE : View.VISIBLE);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(1);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(-1);
            }
        });
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helpshift.showConversation((FaqActivity) context);
            }
        });

        webView = new QuestionWebView(activity, customViewContainer, this);
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }

    private static Button button(Context context, String text) {
        Button view = new Button(context);
        view.setText(text);
        return view;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The feedback row, to put under the web view. */
    public View feedbackRow() {
        return feedbackLayout;
    }

    private void answer(int helpful) {
        rating = helpful;
        prefs().edit().putInt(faq.id, helpful).apply();
        try {
            com.helpshift.Analytics.recordEvent(helpful > 0 ? "a" : "u", new JSONObject().put("f", faq.id));
        } catch (JSONException ignored) {
            // the event is only logged
        }
        if (helpful > 0) {
            showThanks();
        } else {
            showNotHelpful();
        }
    }

    /** Shows that the question did not help, with the way to contact support. */
    void showNotHelpful() {
        helpfulPrompt.setVisibility(View.GONE);
        yesButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        thanksText.setVisibility(View.GONE);
        sorryText.setVisibility(View.VISIBLE);
        contactButton.setVisibility(View.VISIBLE);
    }

    /** Shows thanks for saying the question helped. */
    void showThanks() {
        helpfulPrompt.setVisibility(View.GONE);
        yesButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        sorryText.setVisibility(View.GONE);
        contactButton.setVisibility(View.GONE);
        thanksText.setVisibility(View.VISIBLE);
    }

    /** Loads the question (again, after its search terms were marked). */
    public void load() {
        webView.loadQuestion();
    }
}
