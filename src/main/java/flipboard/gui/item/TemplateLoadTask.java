/*
 * Fills the RSS template with the item's fields on a background thread and loads the result into
 * the owner's web view. buildTemplate runs the compiled shared TokenRegex over the template text
 * and rewrites each token by its action code. It also appends page settings to the javascript:
 * builder handed in by RssDetailView. onPostExecute then loads that script URL and afterwards the
 * HTML; whatever the outcome, the owner is unregistered from its loader.
 */
package flipboard.gui.item;

import android.os.AsyncTask;
import android.text.format.DateUtils;

import flipboard.regex.TokenMatcher;
import flipboard.regex.TokenRegex;
import flipboard.toolbox.UrlUtil;

import java.io.IOException;
import java.util.Locale;

final class TemplateLoadTask extends AsyncTask {
    final StringBuilder builder;
    final RssDetailView owner;
    final byte[] templateBytes;
    
    TemplateLoadTask(RssDetailView owner, byte[] templateBytes, StringBuilder javascriptFunction) {
        this.owner = owner;
        this.templateBytes = templateBytes;
        this.builder = javascriptFunction;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return this.buildTemplate();
    }

    @Override
    protected final void onPostExecute(Object outputBuffer) {
        StringBuilder output = (StringBuilder) outputBuffer;
        // A null result means the template bytes could not be processed, and nothing is loaded.
        if (output != null) {
            String sourceUrl = null;
            // The base URL is the item's rssBaseURL only when it is set and differs from
            // sourceURL; otherwise null is passed.
            if (this.owner.item.rssBaseURL != null && !this.owner.item.rssBaseURL.equals(this.owner.item.sourceURL)) {
                sourceUrl = this.owner.item.rssBaseURL;
            }
            
            this.owner.webView.loadUrl(this.builder.toString());
            this.owner.webView.loadDataWithBaseURL(sourceUrl, output.toString(), "text/html", "utf-8", null);
        }
    }
    
    private StringBuilder buildTemplate() {
        StringBuilder sb;
        try {
            // Decodes with the platform's default charset.
            String templateString = new String(templateBytes);
            TokenMatcher decoder = new TokenMatcher(templateString);
            TokenRegex template = RssDetailView.tokenPattern;
            // RssDetailView's static block must already have compiled the regex; an uncompiled one
            // aborts with a RuntimeException, which the IOException handler does not catch.
            if (template.compiled) {
                decoder.stack.push(template);
            } else {
                throw new RuntimeException("Regex not compiled: " + template);
            }
            // Sized at 1.5 times the template length to leave room for substituted text; for
            // example, 2000 characters reserve 3000.
            sb = new StringBuilder((int)(templateString.length() * 1.5F));
            
            for (;;)
            {
                // next() advances by one token, and token -1 marks the end of input.
                decoder.next();
                if (decoder.token == -1) {
                    break;
                }
                switch (decoder.token) {
                // Text outside the placeholders, including lone { and < characters, is copied
                // unchanged.
                case 0: 
                    sb.append(decoder.text.toString());
                    break;
                case 1: 
                    sb.append(Locale.getDefault().getLanguage());
                    break;
                case 2: 
                    sb.append(owner.getCustomClasses());
                    break;
                // Text fields are HTML-encoded, and a null field yields an empty string.
                case 3: 
                    sb.append(owner.item.title == null ? "" : UrlUtil.htmlEncode(owner.item.title));
                    break;
                case 4: 
                    sb.append(owner.item.feedTitle == null ? "" : UrlUtil.htmlEncode(owner.item.feedTitle));
                    break;
                case 5: 
                    // dateCreated is in seconds, so it is scaled to milliseconds for DateUtils,
                    // and the formatted date is HTML-encoded.
                    sb.append(UrlUtil.htmlEncode(String.valueOf(DateUtils.formatDateTime(owner.getContext(), owner.item.dateCreated * 1000L, 20))));
                    break;
                case 6: 
                    // /# is rewritten to /%23 before encoding; RssWebViewClient reverses this when
                    // a link is followed.
                    sb.append(owner.item.sourceURL == null ? "" : UrlUtil.htmlEncode(owner.item.sourceURL.replaceAll("/#", "/%23")));
                    break;
                case 7: 
                    sb.append(owner.item.authorDisplayName == null ? "" : UrlUtil.htmlEncode(owner.item.authorDisplayName));
                    break;
                case 8: 
                    // rssText is inserted without encoding, as markup.
                    sb.append(owner.item.rssText);
                    break;
                case 9: 
                    // Only the first <head> tag gets the style block declaring font faces from the
                    // app's assets. headInjected lives on the owner, so later <head> tags,
                    // including those in later loads into the same view, stay unchanged.
                    if (!owner.headInjected) {
                        sb.append("<head><style type=\"text/css\">@font-face{font-family: HelveticaNeueLTW1G-MdCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-MdCn.otf)}@font-face{font-family: HelveticaNeueLTW1G-LtCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-LtCn.otf)}@font-face{font-family: HelveticaNeueLTW1G-Cn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-Cn.otf)}@font-face{font-family: HelveticaNeueLTW1G-BdCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-BdCn.otf)}</style>");
                        owner.headInjected = true;
                    } else {
                        sb.append(decoder.text.toString());
                    }
                }

            }

            // Completes the script URL, for example javascript:window.flipboardShowImageEnabled =
            // true;window.flipboardFormFactor = 'phone';
            builder.append("window.flipboardShowImageEnabled = true;");
            builder.append("window.flipboardFormFactor = ");
            if (owner.tabletMode) {
                builder.append("'tablet'");
            } else {
                builder.append("'phone'");
            }
            builder.append(";");

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on this background thread on every exit, including the RuntimeException above.
            if (owner.loader != null) {
                owner.loader.removeListener(owner);
            }
        }
        return sb;
    }

}
