/*
 * Differs from IdleStopTask only in its class name, which appears in the log line when it fires.
 */
package flipboard.service.audio;

/**
 * Armed for 10 minutes when the player is kept prepared after a stop; shuts the service down like IdleStopTask.
 */
final class IdleReleaseTask extends IdleStopTask {

    IdleReleaseTask(MediaPlayerService mediaPlayerService) {
        super(mediaPlayerService);
    }
}
