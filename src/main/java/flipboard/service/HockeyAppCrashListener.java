/*
 * Gives a crash-reporting library a user id and a text description of the app, device and current
 * user, and logs each stage of crash sending. getUserID and getDescription read the shared
 * FlipboardManager and its current user. getDescription also reads the application instance, so
 * these must exist whenever a report is built.
 */
package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.Format;
import flipboard.util.Log;

import net.hockeyapp.android.CrashManagerListener;

public class HockeyAppCrashListener extends CrashManagerListener {
    @Override // net.hockeyapp.android.CrashManagerListener
    public final String getUserID() {
        FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        User user = flipboardManager.currentUser;
        Account account = user.getAccount("flipboard");
        // The user is named by the screen name of the account stored under "flipboard" when there
        // is one, and by the uid otherwise.
        return account != null ? account.userService.screenname : user.uid;
    }

    @Override // net.hockeyapp.android.CrashManagerListener
    public final String getDescription() {
        FlipboardApplication flipboardApplication = FlipboardApplication.instance;
        String property = System.getProperty("line.separator");
        // The twelve arguments fill the twelve %s slots in order: five values, each followed by a
        // line separator, then the user summary, then the extra info.
        Object[] args = new Object[12];
        args[0] = FlipboardManager.sharedInstance.getAppVersion();
        args[1] = property;
        args[2] = FlipboardApplication.getAppVersion();
        args[3] = property;
        args[4] = flipboardApplication.getSystemInfo();
        args[5] = property;
        args[6] = flipboardApplication.getDisplayInfo();
        args[7] = property;
        args[8] = FlipboardManager.sharedInstance.crashInfo.toString();
        args[9] = property;
        User user = FlipboardManager.sharedInstance.currentUser;
        // For example, 4 sections and 2 accounts give "User[uid=…: 4 sections, 2 accounts]",
        // followed by a blank line and the accounts themselves.
        args[10] = Format.format("User[uid=%s: %d sections, %d accounts]\n\naccounts=%s\n", user.uid, Integer.valueOf(user.sections.size()), Integer.valueOf(user.accounts.size()), user.accounts);
        args[11] = getExtraInfo();
        return Format.format("flap ver: %s%sbuild ver: %s%ssystem: %s%sscreen: %s%sinfo: %s%suser: %s\n\n%s", args);
    }

    /**
     * Not final, unlike the other overrides, so a subclass can append text at the end of the
     * description. The default adds nothing.
     */
    public String getExtraInfo() {
        return "";
    }

    @Override // net.hockeyapp.android.CrashManagerListener
    public final boolean onCrashesFound() {
        Log.mainLog.warn("hockeyapp, crashes found");
        return true;
    }

    @Override // net.hockeyapp.android.CrashManagerListener
    public final void onCrashesSent() {
        Log.mainLog.warn("hockeyapp, crashes sent");
    }

    @Override // net.hockeyapp.android.CrashManagerListener
    public final void onCrashesNotSent() {
        Log.mainLog.warn("hockeyapp, crashes not sent");
    }
}
