/*
 * Handles an incoming link: it wraps the intent's data URI in a resolve remote id, opens the
 * section for it and then closes itself. The source extra and the last navigation origin are set
 * first, so the opened section knows where the visit came from.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.usage.UsageEvent$AppEnterNavFrom;
import flipboard.util.Log;

public class FacebookDeepLinkHandler extends Activity {
    private static Log log = Log.getLog("facebookdeeplinkhandler");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = new Bundle();
            extras.putString("source", "facebook_app");
            FlipboardManager.sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.facebook_app;
            Uri uri = intent.getData();
            if (uri != null) {
                String encodedUrl = uri.toString();
                StringBuilder sb = new StringBuilder();
                sb.append("resolve/flipboard/");
                // The URL is encoded twice: once inside "url/…" and again as the whole path
                // appended after the resolve prefix.
                String url = "url/" + UrlUtil.encode(encodedUrl);
                sb.append(UrlUtil.encode(url));
                String remoteId = sb.toString();
                Intent sectionIntent = Section.createSectionIntent(this, remoteId, extras);
                sectionIntent.getExtras();
                startActivity(sectionIntent);
            }
        }

        // Runs even without an intent or data, so this activity never stays on screen.
        finish();
    }
}
