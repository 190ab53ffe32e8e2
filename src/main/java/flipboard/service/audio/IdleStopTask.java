/*
 * A TimerTask that stops its service when it fires. run is final, so the pause, error and release
 * subclasses share it and differ only in the class name it logs.
 */
package flipboard.service.audio;

import flipboard.util.Log;

/**
 * Armed for 10 minutes when playback stops; if nothing cancels it first, it shuts the service
 * down. The pause, error and release timers do the same under their own names.
 */
class IdleStopTask extends java.util.TimerTask {

    final MediaPlayerService service;

    IdleStopTask(MediaPlayerService mediaPlayerService) {
        service = mediaPlayerService;
    }

    @Override
    public final void run() {
        Log log = MediaPlayerService.log;
        log.info("%s: idle for 10 minutes, stopping the service", getClass().getSimpleName());
        service.stopService();
    }
}
