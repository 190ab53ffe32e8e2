// Stand-in for the Helpshift SDK's FAQ question web view (ProGuard name h.x), which the SDK's page
// clients y (full-screen video, title, progress) and z (search-term marking, links, caching)
// drive, under the field names they use: b the full-screen custom view, c the activity as context,
// d the container for that view, e its callback, h the question, i the activity, j a tapped link
// no app could open.
package com.helpshift.h;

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

public final class x extends WebView {
    /** Relative links in a question (images in the app's assets) resolve against this. */
    static final String BASE_URL = "file:///android_asset/helpshift/";

    View b;
    final android.content.Context c;
    final FrameLayout d;
    WebChromeClient.CustomViewCallback e;
    final QuestionPage h;
    final FaqActivity i;
    String j;

    @SuppressLint("SetJavaScriptEnabled")
    x(FaqActivity activity, FrameLayout customViewContainer, QuestionPage question) {
        super(activity);
        this.c = activity;
        this.i = activity;
        this.d = customViewContainer;
        this.h = question;
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new y(this, (byte) 0));
        setWebViewClient(new z(this, (byte) 0));
    }

    /** Loads the question's page: its title and body. */
    void a() {
        i.c(true);
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + android.text.Html.escapeHtml(h.faq.title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;line-height:1.4}h1{font-size:1.3em}</style>"
                + "</head><body><h1>" + h.c + "</h1><div>" + h.d + "</div></body></html>";
        loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);
    }

    /** Whether a resource is kept in the cache: pictures, styles and scripts fetched over http(s). */
    static boolean b(URL url) {
        String protocol = url.getProtocol();
        String path = url.getPath().toLowerCase(Locale.US);
        return ("http".equals(protocol) || "https".equals(protocol))
                && (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")
                || path.endsWith(".gif") || path.endsWith(".webp") || path.endsWith(".css") || path.endsWith(".js"));
    }

    /** Fetches the resource into the cache file, in the background; a failed fetch leaves no file. */
    static void access$5500(final URL url, final File file) {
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
    static void access$6300(x view) {
        Toast.makeText(view.c, "No app can open this link", Toast.LENGTH_SHORT).show();
        view.j = null;
        view.a();
    }
}
