/*
 * Intercepts navigation in the login WebView so that app-scheme callback URLs, store links and
 * email links are handled natively instead of being loaded. A login result arrives as URL-encoded
 * JSON inside the URL and is parsed into a UserInfo, which either completes the login, closes the
 * activity or shows an error dialog. Every callback first checks the activity's resumed flag. A
 * loading dialog is shown before each URL is examined, and onPageFinished later dismisses the
 * fragment tagged loading.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.okhttp.HttpUrl;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.json.JsonMapper;
import flipboard.model.UserInfo;
import flipboard.service.DialogHelper;
import flipboard.service.User;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.ViewUtil;

final class ServiceLoginActivity$2 extends WebViewClient {
    final ServiceLoginActivity activity;
    final FlipboardActivity flipboardActivity;
    final User user;

    ServiceLoginActivity$2(ServiceLoginActivity serviceLoginActivity, FlipboardActivity flipboardActivity, User user) {
        this.activity = serviceLoginActivity;
        this.flipboardActivity = flipboardActivity;
        this.user = user;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true while the activity is not resumed swallows the navigation, so nothing
        // loads and no dialog appears.
        if (!this.activity.resumed) {
            return true;
        }
        DialogHelper.showLoading(this.flipboardActivity, this.activity.service, "web");
        if (url.startsWith("flipboard://yoyo?json=")) {
            // The prefix is 22 characters long, so substring(22) leaves only the encoded JSON,
            // which is decoded before parsing.
            UserInfo response = JsonMapper.fromJson(UrlUtil.decode(url.substring(22)), UserInfo.class);
            if (response.success) {
                this.activity.completeLogin(response.get());
            } else if (response.errorcode == 1103) {
                // This error code closes the screen without showing any dialog.
                this.activity.finish();
            } else {
                // Falls back to the generic message when the server sends no display message.
                String msg = response.displaymessage != null ? response.displaymessage : this.activity.getResources().getString(R.string.generic_login_err_msg);
                DialogHelper.showError(this.flipboardActivity, this.activity.getString(R.string.generic_login_err_title), msg, true);
            }
            return true;
        } else if (url.startsWith("flipboard://openUrl?url=")) {
            // The url query parameter comes back decoded, or null when it is absent.
            String actualUrl = Uri.parse(url).getQueryParameter("url");
            // As in FlipboardUrlHandler, only a web address is opened.
            if (actualUrl != null && (actualUrl.startsWith("http://") || actualUrl.startsWith("https://"))) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(actualUrl));
                this.activity.startActivity(intent);
            }
            return true;
        } else if ("nytimes".equals(this.activity.service)) {
            HttpUrl parsedUrl;
            // A success.html page carrying an NYT-S parameter has its whole query forwarded to the
            // callback endpoint, which is then loaded in the same WebView.
            if (url != null && (parsedUrl = HttpUrl.parse(url)) != null && parsedUrl.encodedPath().endsWith("success.html")
                    && parsedUrl.queryParameterNames().contains("NYT-S")) {
                String callbackUrl = this.activity.manager.getFlap().buildUrl("/v1/users/nytimesCallback", this.user, "url", parsedUrl.query());
                this.activity.webView.loadUrl(callbackUrl);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        } else if (url.startsWith("market:")) {
            Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
            this.activity.startActivity(i);
            return true;
        } else if (!url.startsWith("mailto:")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            Intent emailIntent = new Intent("android.intent.action.SENDTO");
            emailIntent.setType("text/html");
            emailIntent.setData(Uri.parse(url));
            // The activity finishes and hands off only when some app can take the SENDTO intent;
            // otherwise the default handling applies.
            if (ViewUtil.canResolveIntent(this.activity, emailIntent)) {
                this.activity.finish();
                this.activity.startActivity(emailIntent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (this.activity.resumed) {
            // Page starts are passed to the network manager only while the activity is resumed.
            NetworkManager.instance.addRequestBytes(url);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (this.activity.resumed) {
            DialogHelper.dismissFragment(this.flipboardActivity, "loading");
        }
    }
}
