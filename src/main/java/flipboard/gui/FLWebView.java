/*
 * A WebView with JavaScript and DOM storage turned on in both constructors, skipped in the layout
 * editor. It also keeps two fixed scheme sets as public read-only constants. A static helper
 * builds and caches the app's user-agent string.
 */
package flipboard.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import flipboard.app.FlipboardApplication;

/**
 * The app's web view: JavaScript and DOM storage on. FLWebViewClient loads only the schemes in
 * webSchemes here, and hands those in externalSchemes to other apps.
 */
public class FLWebView extends WebView {
    /**
     * Unmodifiable, so callers can read these sets but never change them.
     */
    public static final Set<String> webSchemes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "http", "https", "about", "data", "javascript", "flipmag", "flipboard", "mailto")));
    public static final Set<String> externalSchemes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "market", "tel", "sms", "smsto", "geo", "intent")));

    public FLWebView(Context context) {
        super(context);
        setup();
    }

    public FLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setup() {
        // Settings are left alone when the view is drawn in the layout editor.
        if (isInEditMode()) {
            return;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * The user agent the app sends: the web view's own, then the app's label and version and
     * the platform release, for example "<default> App/4.3.1.2345 Android/6.0". It is built once
     * and kept in FlipboardApplication.userAgent until the version override changes.
     */
    public static String buildUserAgent(String defaultUserAgent) {
        FlipboardApplication app = FlipboardApplication.instance;
        String userAgent = app.userAgent;
        // Built only on the first call; after that the cached string is returned and
        // defaultUserAgent is ignored.
        if (userAgent == null) {
            // Spaces are removed from the app's label, so "My App" becomes "MyApp" and stays one
            // user-agent token.
            String label = String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager())).replace(" ", "");
            userAgent = defaultUserAgent + " " + label + "/" + FlipboardApplication.getAppVersion() + "." + FlipboardApplication.getBuildVersion()
                    + " Android/" + Build.VERSION.RELEASE;
            app.userAgent = userAgent;
        }
        return userAgent;
    }
}
