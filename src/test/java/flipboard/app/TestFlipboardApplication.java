/*
 * Each start resets every process-wide static the previous test left, commits the local server
 * settings, runs the normal application start, and finally rewires one final static to the new
 * manager. The order matters. The statics are cleared before super.onCreate so the start builds
 * fresh ones. The preferences are committed before it so the start reads the local URLs. The
 * SocialHelper field can only be rewritten after it, once the new manager exists. Any reflective
 * lookup that fails becomes an IllegalStateException, so a renamed field fails the test at its
 * start instead of letting state carry over.
 */
package flipboard.app;

import android.content.Context;

import java.io.IOException;

import flipboard.service.FlipboardManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.testing.AppHost;

/**
 * Robolectric starts this in place of the manifest's FlipboardApplication (it looks for the
 * Test-prefixed name beside it): the same start, run again for every test in one process. A device
 * starts the app once per process, so the process-wide singletons the previous test left (the
 * manager, the audio manager and player service, the count of started screens) are dropped first, as a fresh process has none.
 * The server settings point at the local server before the start, so no request of the app leaves
 * this machine.
 */
public class TestFlipboardApplication extends FlipboardApplication {
    @Override
    public void onCreate() {
        FlipboardManager.sharedInstance = null;
        FLAudioManager.instance = null;
        MediaPlayerService.instance = null;
        MediaPlayerService.running = false;
        // No screen of this process is started yet, and no one listens for the app's state.
        flipboard.toolbox.AppStateHelper.getInstance().startedActivityCount = 0;
        flipboard.toolbox.AppStateHelper.getInstance().observers = flipboard.toolbox.Dispatcher.EMPTY;
        // A tap debounced in the previous test is let go again: its re-enabling post died with
        // that test's main looper.
        try {
            // The field is read with a null receiver, so it is static and shared by every
            // debouncing listener; setting it true lets the next click through.
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The flip snapshots' pool holds bitmaps and canvases of the previous test's graphics.
        clear(flipboard.gui.flipping.ScreenshotPool.class, "instance");
        // The stored sections live in the previous test's files and cache folders.
        clear(flipboard.io.SectionStorage.class, "primary");
        clear(flipboard.io.SectionStorage.class, "secondary");
        clear(flipboard.notifications.NotificationHelper.class, "store");
        clear(flipboard.util.MeteringHelper.class, "servicePrefs");
        clear(flipboard.widget.FlipboardWidgetManager.class, "instance");
        // A launch screen of the previous test finished but was never destroyed, so it still counts
        // as up, and section pages would leave their menus out.
        set(flipboard.activities.LaunchActivity.class, "activeCount", 0);
        // Native graphics look up their JNI classes (java.nio buffers, FileDescriptor) on the first
        // use of a file descriptor. On an image thread that the app interrupts (a download cancelled
        // when its view goes) that lookup fails and aborts the JVM ("JniConstants: Class not found"),
        // so the first use is made here, on the main thread; with legacy graphics this decodes nothing.
        try (java.io.FileInputStream in = new java.io.FileInputStream("/dev/null")) {
            // Decoding the empty file yields no bitmap; only the class lookup it triggers matters
            // here.
            android.graphics.BitmapFactory.decodeFileDescriptor(in.getFD());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            String url = AppHost.server().getBaseUrl();
            // commit writes synchronously, so the values are on disk before super.onCreate reads
            // them.
            getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).edit()
                    .putString("server_baseurl", url)
                    .putString("adserver_baseurl", url)
                    .commit();
        } catch (IOException e) {
            throw new IllegalStateException("local server", e);
        }
        super.onCreate();
        // SocialHelper holds the manager of the start that first loaded it in a final field; a fresh
        // process would load it again with this start's manager.
        try {
            java.lang.reflect.Field field = flipboard.util.SocialHelper.class.getField("flipboardManager");
            java.lang.reflect.Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            // Field.set refuses a static final field, so the value is written through Unsafe at
            // the field's static base and offset.
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), FlipboardManager.sharedInstance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nulls a private static field, so the next use builds a fresh instance.
     */
    private static void clear(Class<?> type, String staticField) {
        set(type, staticField, null);
    }

    private static void set(Class<?> type, String staticField, Object value) {
        try {
            // getDeclaredField finds fields declared by that exact class, private ones included,
            // but not inherited ones; setAccessible lets set reach them.
            java.lang.reflect.Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
