// Stand-in for the Helpshift SDK's FAQ question web view, which the SDK's page clients
// QuestionChromeClient (full-screen video, title, progress) and QuestionWebViewClient (search-term
// marking, links, caching) drive through its fields: the full-screen custom view, its container and
// callback, the question, the activity, and a tapped link no app could open.
package com.helpshift.web;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.helpshift.app.FaqActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

public final class QuestionWebView extends WebView {
    /** Relative links in a question (images in the app's assets) resolve against this. */
    static final String BASE_URL = "file:///android_asset/helpshift/";

    View customView;
    final android.content.Context context;
    final FrameLayout customViewContainer;
    WebChromeClient.CustomViewCallback customViewCallback;
    final QuestionPage question;
    final FaqActivity activity;
    String unopenableUrl;

    @SuppressLint("SetJavaScriptEnabled")
    QuestionWebView(FaqActivity activity, FrameLayout customViewContainer, QuestionPage question) {
        super(activity);
        this.context = activity;
        this.activity = activity;
        this.customViewContainer = customViewContainer;
        this.question = question;
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new QuestionChromeClient(this, (byte) 0));
        setWebViewClient(new QuestionWebViewClient(this, (byte) 0));
    }

    /** Loads the question's page: its title and body. */
    void loadQuestion() {
        activity.showProgress(true);
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + android.text.Html.escapeHtml(question.faq.title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;line-height:1.4}h1{font-size:1.3em}</style>"
                + "</head><body><h1>" + question.title + "</h1><div>" + question.body + "</div></body></html>";
        loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);
    }

    /** Whether a resource is kept in the cache: pictures, styles and scripts fetched over http(s). */
    static boolean isCacheable(URL url) {
        String protocol = url.getProtocol();
        String path = url.getPath().toLowerCase(Locale.US);
        return ("http".equals(protocol) || "https".equals(protocol))
                && (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")
                || path.endsWith(".gif") || path.endsWith(".webp") || path.endsWith(".css") || path.endsWith(".js"));
    }

    /** Fetches the resource into the cache file, in the background; a failed fetch leaves no file. */
    static void cacheInBackground(final URL url, final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File partial = new File(file.getPath() + ".part");
                try {
                    InputStream in = url.openStream();
                    try {
                        OutputStream out = new FileOutputStream(partial);
                        try {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    partial.delete();
                    return;
                }
                partial.renameTo(file);
            }
        }, "helpshift-cache").start();
    }

    /** A tapped link no app can open: say so and show the question again. */
    static void showUnopenableLink(QuestionWebView view) {
        Toast.makeText(view.context, "No app can open this link", Toast.LENGTH_SHORT).show();
        view.unopenableUrl = null;
        view.loadQuestion();
    }
}
