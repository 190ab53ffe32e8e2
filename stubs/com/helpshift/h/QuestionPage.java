// Part of the Helpshift SDK stand-in: one FAQ question as shown on the help screen, with its web
// view (x) and the "was this helpful?" row, under the field names the SDK's page clients y and z
// use: c title and d body (HTML, as loaded; z marks search terms in them), e the answer
// (0 none yet, 1 helpful, -1 not helpful), f no feedback for this question, g feedback given on an
// earlier visit, an_2 search terms already marked, am extras ("searchTerms"), D the activity, a the
// feedback row holding aj (the question), h/i (yes/no), al (thanks), b (sorry) and ak (contact us).
package com.helpshift.h;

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
    public final x webView;
    String c;
    String d;
    int e;
    boolean f;
    boolean g;
    boolean an_2;
    final HashMap<String, Object> am = new HashMap<>();
    final Context D;
    final LinearLayout a;
    final TextView aj;
    final Button h;
    final Button i;
    final TextView al;
    final TextView b;
    final Button ak;

    public QuestionPage(FaqActivity activity, FrameLayout customViewContainer, Faq faq, ArrayList<String> searchTerms) {
        this.faq = faq;
        this.D = activity;
        this.c = Html.escapeHtml(faq.title);
        this.d = faq.body;
        this.f = !faq.feedback;
        this.g = prefs().contains(faq.id);
        if (searchTerms != null) {
            am.put("searchTerms", searchTerms);
        }

        a = new LinearLayout(activity);
        a.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        a.setPadding(padding, padding, padding, padding);
        aj = text(activity, "Was this helpful?");
        h = button(activity, "Yes");
        i = button(activity, "No");
        al = text(activity, "Thanks for letting us know.");
        b = text(activity, "Sorry this didn't help.");
        ak = button(activity, "Contact us");
        for (View view : new View[]{aj, h, i, al, b, ak}) {
            a.addView(view);
            view.setVisibility(View.GONE);
        }
        a.setVisibility(f || g ? View.GONE : View.VISIBLE);

        h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(1);
            }
        });
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(-1);
            }
        });
        ak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helpshift.showConversation((FaqActivity) D);
            }
        });

        webView = new x(activity, customViewContainer, this);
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
        return D.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The feedback row, to put under the web view. */
    public View feedbackRow() {
        return a;
    }

    private void answer(int helpful) {
        e = helpful;
        prefs().edit().putInt(faq.id, helpful).apply();
        try {
            com.helpshift.Analytics.recordEvent(helpful > 0 ? "a" : "u", new JSONObject().put("f", faq.id));
        } catch (JSONException ignored) {
            // the event is only logged
        }
        if (helpful > 0) {
            b();
        } else {
            a();
        }
    }

    /** Shows that the question did not help, with the way to contact support. */
    void a() {
        aj.setVisibility(View.GONE);
        h.setVisibility(View.GONE);
        i.setVisibility(View.GONE);
        al.setVisibility(View.GONE);
        b.setVisibility(View.VISIBLE);
        ak.setVisibility(View.VISIBLE);
    }

    /** Shows thanks for saying the question helped. */
    void b() {
        aj.setVisibility(View.GONE);
        h.setVisibility(View.GONE);
        i.setVisibility(View.GONE);
        b.setVisibility(View.GONE);
        ak.setVisibility(View.GONE);
        al.setVisibility(View.VISIBLE);
    }

    /** Loads the question (again, after its search terms were marked). */
    public void t() {
        webView.a();
    }
}
