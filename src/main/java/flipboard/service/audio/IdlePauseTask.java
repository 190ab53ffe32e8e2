/*
 * Differs from IdleStopTask only in its class name, which shows in the log line.
 */
package flipboard.service.audio;

/**
 * Armed for 10 minutes when the player is paused; shuts the service down like IdleStopTask.
 */
final class IdlePauseTask extends IdleStopTask {

    IdlePauseTask(MediaPlayerService mediaPlayerService) {
        super(mediaPlayerService);
    }
}
