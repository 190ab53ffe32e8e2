/*
 * Differs from IdleStopTask only in its class name, which appears in the log line run writes.
 */
package flipboard.service.audio;

/**
 * Armed for 10 minutes when the player is after a player error; shuts the service down like IdleStopTask.
 */
final class IdleErrorTask extends IdleStopTask {

    IdleErrorTask(MediaPlayerService mediaPlayerService) {
        super(mediaPlayerService);
    }
}
