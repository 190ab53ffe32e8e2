/*
 * Turns network state messages into cache calls. arg1 says whether the device is online and arg2
 * whether it is on Wi-Fi; online calls resume with the Wi-Fi flag, and offline calls pause.
 */
package flipboard.io;

import flipboard.toolbox.MessageListener;

final class NetworkStateListener implements MessageListener {
    final DownloadCache owner;

    NetworkStateListener(DownloadCache cache) {
        this.owner = cache;
    }

    @Override
    public final void onMessage(Object source, Object arg1, Object arg2) {
        boolean online = (Boolean) arg1;
        boolean wifi = (Boolean) arg2;

        if (online) {
            owner.resume(wifi);
        } else {
            owner.pause();
        }
    }
}
