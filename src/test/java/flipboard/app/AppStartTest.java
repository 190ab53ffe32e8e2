/*
 * Two Robolectric tests drive the real app start through the launch intent the package manager
 * resolves. Both first call AppHost.pointAtLocalServer, so the app's requests go to the local
 * server. One checks which activity is in front after launch, and prints its texts and a
 * screenshot for inspection. The other cuts the network before launching, then restores it and
 * waits for the served config to reach the manager.
 */
package flipboard.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import flipboard.activities.FirstRunActivity;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * The start: the launcher intent from the manifest, the way the framework starts the app. Prints the
 * activity in front and its text, and writes target/start.png. For a new user that is the first-run
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void newUserLandsOnFirstRun() throws Exception {
        Application app = AppHost.pointAtLocalServer();
        // The intent comes from the manifest's launcher entry, so the test starts the same
        // activity a tap on the icon would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = AppHost.launch(launcher);

        System.out.println("Activity in front: " + front.getClass().getName());
        for (String text : AppHost.visibleTexts(front)) {
            System.out.println("  text: " + text);
        }
        // The path is relative to the working directory; the returned file is the one actually
        // written.
        File png = AppHost.screenshot(front, new File("target/start.png"));
        System.out.println("Window drawn to " + png.getPath());

        // The assertion message is the front class name, so a failure shows where the app landed
        // instead.
        assertTrue(front.getClass().getName(), front instanceof FirstRunActivity);
    }

    /** Started offline, the app loads the served config once the device reconnects, without leaving it. */
    @Test
    public void offlineStartLoadsServedConfigOnReconnect() throws Exception {
        Application app = AppHost.pointAtLocalServer();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored later. Null makes
        // getActiveNetworkInfo report no connection, and the broadcast tells the app's receivers,
        // as the framework would.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The expected help URL is the one the local server serves under its own base URL.
        // settleUntil polls for up to 15000 ms and returns false if the value never matches.
        String served = AppHost.server().getBaseUrl() + "/account/help";
        assertTrue(AppHost.settleUntil(() -> served.equals(FlipboardManager.sharedInstance.getConfigSetting().AccountHelpURLString), 15000));
    }
}
