/*
 * The name passed in becomes the name of the timer's thread, which is how it shows up in thread
 * dumps.
 */
package flipboard.service;

import java.util.Timer;

/**
 * The app-wide timer. Its thread is a daemon, so it never keeps the process alive.
 */
final class FlipboardManager$1 extends Timer {
    final FlipboardManager manager;

    FlipboardManager$1(FlipboardManager manager, String name) {
        super(name, true);
        this.manager = manager;
    }
}
