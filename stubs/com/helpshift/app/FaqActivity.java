// Part of the Helpshift SDK stand-in: the help screen. It lists the FAQ questions from the app's
// local data (FaqStore) with a search box whose terms are marked in the results and in the
// question page; tapping a question shows it in the SDK's question web view
// (com.helpshift.web.QuestionWebView) with a "was this helpful?" row. Started by
// Helpshift.showFAQs; the manifest must declare it.
package com.helpshift.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.helpshift.Faq;
import com.helpshift.FaqStore;
import com.helpshift.LayoutIds;
import com.helpshift.SearchItem;
import com.helpshift.web.QuestionPage;
import com.helpshift.rows.SearchResultAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FaqActivity extends ActionBarActivity {
    /** Extra: the id of a question to show at once. */
    public static final String EXTRA_FAQ_ID = "faq_id";

    private LinearLayout listScreen;
    private LinearLayout questionScreen;
    private FrameLayout customViewContainer;
    private ProgressBar progress;
    private EditText search;
    private TextView empty;
    private ListView list;
    private QuestionPage question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Help");

        FrameLayout root = new FrameLayout(this);
        listScreen = new LinearLayout(this);
        listScreen.setOrientation(LinearLayout.VERTICAL);
        search = new EditText(this);
        search.setHint("Search help");
        search.setSingleLine(true);
        listScreen.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        empty = new TextView(this);
        empty.setText("No questions match your search.");
        empty.setVisibility(View.GONE);
        listScreen.addView(empty);
        list = new ListView(this);
        listScreen.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(listScreen);

        questionScreen = new LinearLayout(this);
        questionScreen.setOrientation(LinearLayout.VERTICAL);
        questionScreen.setVisibility(View.GONE);
        progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        questionScreen.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(questionScreen);

        customViewContainer = new FrameLayout(this);
        customViewContainer.setVisibility(View.GONE);
        root.addView(customViewContainer);
        setContentView(root);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showResults();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchItem item = (SearchItem) parent.getItemAtPosition(position);
                showQuestion(FaqStore.find(FaqActivity.this, item.id), item.keywords);
            }
        });
        showResults();

        String faqId = getIntent().getStringExtra(EXTRA_FAQ_ID);
        Faq faq = faqId != null ? FaqStore.find(this, faqId) : null;
        if (faq != null) {
            showQuestion(faq, null);
        }
    }

    private ArrayList<String> searchTerms() {
        ArrayList<String> terms = new ArrayList<>();
        for (String term : search.getText().toString().toLowerCase(Locale.getDefault()).trim().split("\\s+")) {
            if (!term.isEmpty()) {
                terms.add(term);
            }
        }
        return terms;
    }

    private void showResults() {
        ArrayList<String> terms = searchTerms();
        List<SearchItem> items = new ArrayList<>();
        for (Faq faq : FaqStore.search(this, terms)) {
            items.add(new SearchItem(faq.id, faq.title, terms));
        }
        list.setAdapter(new SearchResultAdapter(this, LayoutIds.searchRow, items));
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Shows a question; the search terms, if any, are marked on its page. */
    public void showQuestion(Faq faq, ArrayList<String> terms) {
        closeQuestion();
        question = new QuestionPage(this, customViewContainer, faq, terms != null && !terms.isEmpty() ? terms : null);
        questionScreen.addView(question.webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        questionScreen.addView(question.feedbackRow(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listScreen.setVisibility(View.GONE);
        questionScreen.setVisibility(View.VISIBLE);
        setTitle(faq.title);
        question.load();
    }

    private void closeQuestion() {
        if (question != null) {
            questionScreen.removeView(question.webView);
            questionScreen.removeView(question.feedbackRow());
            question.webView.destroy();
            question = null;
        }
        showProgress(false);
    }

    /** Shows (true) or hides the page loading progress. */
    public void showProgress(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (question != null && customViewContainer.getVisibility() == View.VISIBLE) {
            question.webView.getWebChromeClient().onHideCustomView();
        } else if (question != null && getIntent().getStringExtra(EXTRA_FAQ_ID) == null) {
            closeQuestion();
            questionScreen.setVisibility(View.GONE);
            listScreen.setVisibility(View.VISIBLE);
            setTitle("Help");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        closeQuestion();
        super.onDestroy();
    }
}
