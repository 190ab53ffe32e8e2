/*
 * Routes help, chat and push calls to the help desk SDK. Each checks EnableHelpshift from the
 * config through isHelpshiftEnabled, except openChat, which logs a usage event and then always
 * calls the SDK.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.helpshift.Helpshift;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;

/**
 * The app's way into the help desk SDK: help articles, the support chat, and the SDK's share of
 * push registration and push messages. Config EnableHelpshift turns the SDK off; help then opens
 * as a web page.
 */
public class HelpshiftHelper {

    public static boolean isHelpshiftEnabled() {
        // Read from the config on every call, so a changed config applies on the next call; needs
        // FlipboardManager.sharedInstance.
        return FlipboardManager.sharedInstance.getConfigSetting().EnableHelpshift;
    }

    /**
     * Opens the help articles, or the help page at link when one is given (an alert's link) or the
     * SDK is off; with neither a link nor a help URL in the config, nothing opens.
     */
    public static void openHelp(Activity activity, String link) {
        // A given link always wins: even with the SDK on, an alert's link opens as a page.
        if (link == null && isHelpshiftEnabled()) {
            Helpshift.showFAQs(activity);
            return;
        }
        String url = link != null ? link : FlipboardManager.sharedInstance.getConfigSetting().HelpURLString;
        if (url != null) {
            FlipboardUtil.openFlipmagArticle(activity, url);
        }
    }

    /**
     * Opens the support chat and logs where it was opened from.
     */
    public static void openChat(Activity activity, UsageEvent$SocialActionNavFrom navFrom) {
        // The event is submitted before the conversation opens; nav_from records the caller's
        // screen.
        UsageEvent.create(UsageEvent$EventAction.open_helpshift_chat, UsageEvent$EventCategory.general)
                .set(UsageEvent$CommonEventData.nav_from, navFrom)
                .submit();
        Helpshift.showConversation(activity);
    }

    /**
     * Hands the new push registration id to the SDK, so it can reach this device.
     */
    public static void onGcmRegistered(Context context) {
        if (isHelpshiftEnabled()) {
            // Reads the id GCMRegistrar has stored, so it belongs after registration completes.
            Helpshift.registerDeviceToken(context, GCMRegistrar.getRegistrationId(context));
        }
    }

    /**
     * Returns true when the push is the SDK's and was handled by it; the app then ignores it.
     */
    public static boolean handlePushMessage(Context context, Intent intent) {
        // With the SDK off, the && short-circuits: handlePush isn't called and false is returned.
        return isHelpshiftEnabled() && Helpshift.handlePush(context, intent);
    }
}
