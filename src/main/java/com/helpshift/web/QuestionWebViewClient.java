/*
 * Reacts to page events of a QuestionWebView and reads and writes the question object it holds.
 * When a page finishes loading, it shows the feedback controls that fit the rating. Then, once per
 * question, it wraps the matched search terms in the title and body with highlight spans and
 * reloads. Taps on links go to outside apps through an ACTION_VIEW intent, and a link no app can
 * open is remembered so onReceivedError can show the unopenable-link notice. Requests with a valid
 * URL are served from, or queued into, a file cache in the app's cache directory.
 */
package com.helpshift.web;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.helpshift.ColorIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To handle rendering or contents of web-page. Handles hooks for managing webViewContainer specific events
 * and rendering.
 */
final class QuestionWebViewClient extends WebViewClient {
    final QuestionWebView webView;

    private QuestionWebViewClient(QuestionWebView webViewContainer) {
        this.webView = webViewContainer;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    QuestionWebViewClient(QuestionWebView webViewContainer, byte unused) {
        this(webViewContainer);
    }

    /**
     * Once the page in the webView has finished loading, updates the question's views and
     * highlights the search terms in its title and body.
     *
     * @param view the WebView that has finished loading we are using
     * @param url the URL of the page that has finished loading
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        webView.activity.showProgress(false);
        // Rating 1 shows thanks and -1 shows the not-helpful state. Rating 0 shows the yes/no
        // prompt only while feedback is allowed and not yet given, and any other value changes
        // nothing.
        if (webView.question.rating == 1) {
            webView.question.showThanks();
        } else if (webView.question.rating == -1) {
            webView.question.showNotHelpful();
        } else if (webView.question.rating == 0 && !webView.question.noFeedback && !webView.question.feedbackGiven) {
            webView.question.helpfulPrompt.setVisibility(View.VISIBLE);
            webView.question.yesButton.setVisibility(View.VISIBLE);
            webView.question.noButton.setVisibility(View.VISIBLE);
            webView.question.thanksText.setVisibility(View.GONE);
            webView.question.sorryText.setVisibility(View.GONE);
            webView.question.contactButton.setVisibility(View.GONE);
        }

        // The extra must hold an ArrayList of strings; any other type fails this cast with
        // ClassCastException.
        final ArrayList<String> searchTerms = (ArrayList<String>) webView.question.extras.get("searchTerms");
        // termsMarked makes this block run once per question, so later page finishes do not
        // highlight again.
        if (
                !webView.question.termsMarked &&
                        searchTerms != null && searchTerms.size() > 0
                ) {
            Collections.sort(searchTerms); // So that, searching "foo" has not more precedence than "foobar".
            Collections.reverse(searchTerms); // So that, if searchTerms is "foo bar" highlight "bar" in preference to "foo".

            LinkedHashSet<String> keywords = new LinkedHashSet<String>();
            // Masks off the alpha byte and prints six hex digits, so a resolved color 0x80336699
            // becomes #336699.
            String color = String.format("#%06X", (0xFFFFFF & ColorUtils.resolveColor(webView.question.context, ColorIds.highlight)));

            // When normalizing changes neither text, the terms can be searched for as they are,
            // with no index mapping.
            if(Normalizer.normalize(webView.question.body).equals(webView.question.body) && Normalizer.normalize(webView.question.title).equals(webView.question.title)) {
                // Don't use TEXT INDICES, as we might not need to do ascii transform.
                int len = searchTerms.size();
                for (int i=0;i<len;i++) {
                    String term = searchTerms.get(i);
                    // Terms shorter than three characters are never highlighted, on either path.
                    if(term.length() >= 3) {
                        keywords.add(term);
                    }
                }
            } else {
                /* We need to do ASCII Transform and will be using TEXT INDICES now, lest we get hit with something like
                   original text: नहीं कर
                   transformed text: नह ककर
                   And now we have nahi as a search term and have the text नह ककर */

                // Do the transform on document-text character by character, to get an array with ascii character
                // and index in the original string, to allow fetching of original text later.
                int len;

                // Transform text-of-body.
                len = webView.question.body.length();
                String str;
                String transformedText = "";
                ArrayList<Integer> transformedTextMapIndices = new ArrayList<Integer>();
                // Each normalized piece of a body char is appended together with that char's
                // index. If index 5 normalizes to two chars, the map gains 5 twice, so any
                // position in transformedText maps back to the body.
                for (int i=0;i<len;i++) {
                    // The d.charAt(i) might return a char like ॐ and we need to get multi-char ascii.
                    str = Normalizer.normalize(String.valueOf(webView.question.body.charAt(i)));

                    for (int j = 0; j < str.length(); j++){
                        transformedText += str.charAt(j);
                        transformedTextMapIndices.add(i); // Transformed char count doesn't matter; add "i" anyway.
                    }
                }
                transformedText = transformedText.toLowerCase();

                // Transform text-of-title.
                len = webView.question.title.length();
                str = Normalizer.normalize(webView.question.title);
                String transformedTitle = "";
                ArrayList<Integer> transformedTitleMapIndices = new ArrayList<Integer>();
                for (int i=0;i<len;i++) {
                    // The c.charAt(i) might return a char like ॐ and we need to get multi-char ascii.
                    str = Normalizer.normalize(String.valueOf(webView.question.title.charAt(i)));

                    for (int j = 0; j < str.length(); j++){
                        transformedTitle += str.charAt(j);
                        transformedTitleMapIndices.add(i); // Transformed char count doesn't matter; add "i" anyway.
                    }
                }
                transformedTitle = transformedTitle.toLowerCase();

                // Using ascii transformed searchTerms, highlight search terms in text.
                len = searchTerms.size();
                for (int i = 0; i < len; i++){
                    String term = searchTerms.get(i);
                    if(term.length() < 3) {
                        continue;
                    }

                    // Matches never overlap: each search after the first starts at the end of the
                    // previous match.
                    int lastIndex = TextUtils.indexOf(transformedText, term.toLowerCase(), 0);
                    while(lastIndex >= 0) {
                        int bodyStartIndex = transformedTextMapIndices.get(lastIndex);
                        // The last matched char maps back to its source char. A term matched at
                        // transformed 10 to 13, whose chars come from body 8 to 11, adds
                        // body.substring(8, 12), which keeps the original spelling.
                        int bodyEndIndex = transformedTextMapIndices.get(lastIndex + term.toLowerCase().length() - 1);
                        // keywords is a LinkedHashSet, so a text found several times is added only
                        // once, in first-found order.
                        keywords.add(webView.question.body.substring(bodyStartIndex, bodyEndIndex + 1));
                        lastIndex = TextUtils.indexOf(transformedText, term.toLowerCase(), lastIndex + term.toLowerCase().length());
                    }

                    lastIndex = TextUtils.indexOf(transformedTitle, term.toLowerCase(), 0);
                    while(lastIndex >= 0) {
                        int titleStartIndex = transformedTitleMapIndices.get(lastIndex);
                        int titleEndIndex = transformedTitleMapIndices.get(lastIndex + term.toLowerCase().length() - 1);
                        keywords.add(webView.question.title.substring(titleStartIndex, titleEndIndex + 1));
                        lastIndex = TextUtils.indexOf(transformedTitle, term.toLowerCase(), lastIndex + term.toLowerCase().length());
                    }
                }
            }

            // Wrapping each text in > and < lets the pattern below also match the text before the
            // first tag and after the last one.
            webView.question.title = ">" + webView.question.title + "<";
            webView.question.body = ">" + webView.question.body + "<";
            // Only text between tags is matched, so highlight spans are never inserted inside tag
            // markup or attributes.
            Pattern pattern = Pattern.compile(">[^<]+<"); // This matches something like STRT>anything here<END.
            for(String key: keywords) {
                String strToParse = webView.question.body;
                Matcher matcher = pattern.matcher(strToParse);
                while(matcher.find()) {

                    String match = strToParse.substring(matcher.start(), matcher.end());

                    // (?i) -- case insensitive part of regex.
                    String replacement = match.replaceAll("(?i)(" + Pattern.quote(key) + ")", "<span style=\"background-color: " + color + "\">$1</span>");
                    // String.replace swaps every occurrence of this run in the body, not only the
                    // one at the matcher position.
                    webView.question.body = webView.question.body.replace(match, replacement);
                }

                strToParse = webView.question.title;
                matcher = pattern.matcher(strToParse);
                while(matcher.find()) {
                    String match = strToParse.substring(matcher.start(), matcher.end());
                    String replacement = match.replaceAll("(?i)(" + Pattern.quote(key) + ")", "<span style=\"background-color: " + color + "\">$1</span>");
                    webView.question.title = webView.question.title.replace(match, replacement);
                }
            }
            // Removes the > and < added above.
            webView.question.body = webView.question.body.substring(1,webView.question.body.length() - 1);
            webView.question.title = webView.question.title.substring(1,webView.question.title.length() - 1);
            // Set before load() so the block is skipped on later page finishes and spans are not
            // added twice.
            webView.question.termsMarked = true;
            webView.question.load();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The unopenable-link notice appears only when the error is for the URL that
        // shouldOverrideUrlLoading could not hand to an app and the scheme is unsupported. Other
        // errors get only the default handling.
        if (failingUrl.equals(webView.unopenableUrl) && errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            QuestionWebView.showUnopenableLink(webView);
            // The feedback layout is hidden in this case as well.
            webView.question.feedbackLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On tap on any of the supported external url type, we make sure we open them in native views and invoke
     * intent to open the external url in adequate application set by the user's device.
     *
     * @param view the WebView calling the callback
     * @param urlWeTapped the URL we tapped in the webview
     * @return true if the url was handed over to another application
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlWeTapped) {
        // An empty or null URL returns false, leaving the WebView to load it.
        if(!TextUtils.isEmpty(urlWeTapped)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(urlWeTapped.trim());
            intent.setData(uri);
            // Checks that some installed activity accepts the intent before starting it, since
            // startActivity would otherwise throw.
            boolean isPossibleToResolveIntent = intent.resolveActivity(webView.activity.getPackageManager()) != null;

            if (isPossibleToResolveIntent) {
                try {
                    // Records the tap with the scheme and the trimmed URL. A JSON failure only
                    // skips the event, and the activity still starts.
                    JSONObject prop = new JSONObject();
                    prop.put("p", uri.getScheme());
                    prop.put("u", urlWeTapped.trim());
                    com.helpshift.Analytics.recordEvent("fl", prop);
                } catch (JSONException e) {
                    // do nothing
                }
                webView.activity.startActivity(intent);
                return true;
            } else {
                // Returning false lets the WebView try the URL itself, and the stored value lets
                // onReceivedError recognise an error for it.
                webView.unopenableUrl = urlWeTapped;
            }
        }
        return false;
    }

    /**
     * Serves the request from the app's private cache when a cached copy exists, otherwise
     * caches the url when it is eligible.
     *
     * @param view the WebView
     * @param url the requested URL
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
        File cacheDir = webView.activity.getCacheDir();
        URL uri = null;
        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {
            // not a valid url, nothing to cache
        }
        // A string that is not a valid URL skips the cache and goes straight to the default
        // handling.
        if (uri != null) {
            File file = new File(cacheDir, url.replace("/", "_"));
            if (file.exists()) {
                try {
                    // The empty MIME type and encoding are passed as they are, and the WebView
                    // reads the body from the cached file.
                    return new WebResourceResponse("", "", new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    // do nothing, clutter
                }
            } else if (QuestionWebView.isCacheable(uri)) {
                // A URL that QuestionWebView.isCacheable accepts is handed to cacheInBackground,
                // and this request still falls through to the default handling below.
                QuestionWebView.cacheInBackground(uri, file);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

}
