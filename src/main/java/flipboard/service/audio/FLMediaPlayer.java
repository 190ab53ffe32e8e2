/*
 * Extends the platform MediaPlayer so lifecycle calls also record a PlayerState and announce it to
 * the observers of stateListener; resetPlayer(false) records without announcing. Callers read
 * state, isPlaying, isPaused and isPrepared from this recorded value instead of from the native
 * player. Duration and position fall back to zero in states where the native player is not
 * queried.
 */
package flipboard.service.audio;

import android.media.MediaPlayer;

import flipboard.toolbox.DefaultDispatcher;
import flipboard.util.Log;

import java.io.IOException;

/**
 * Wrapper class around {@link MediaPlayer} that keeps track of the {@link PlayerState}.
 */
public final class FLMediaPlayer extends MediaPlayer {
    PlayerState state;
    String dataSource;
    DefaultDispatcher<FLMediaPlayer, PlayerState, Object> stateListener;

    public FLMediaPlayer() {
        // Created before the first setState, which notifies through it.
        this.stateListener = new DefaultDispatcher<>(this);
        setState(PlayerState.CREATED, true);
    }

    @Override
    public final int getDuration() {
        // Only PREPARED, STARTED, PAUSED and STOPPED reach the native player; CREATED or EMPTY
        // give 0.
        return (isPrepared() || isPlaying() || isPaused() || isStopped()) ? super.getDuration() : 0;
    }

    @Override
    public final int getCurrentPosition() {
        return (isPrepared() || isPlaying() || isPaused() || isStopped()) ? super.getCurrentPosition() : 0;
    }

    public final void resetPlayer(boolean notify) {
        // Calls super.stop so the intermediate STOPPED state is never recorded or announced; only
        // EMPTY is.
        if (isPlaying()) {
            super.stop();
        }
        dataSource = null;
        super.reset();
        setState(PlayerState.EMPTY, notify);

    }

    @Override
    public final void setDataSource(String dataSource) throws IOException {
        // Stored before the native call, so the field keeps the value even if that call throws.
        this.dataSource = dataSource;
        super.setDataSource(dataSource);
    }

    @Override
    public final void reset() {
        // Always announces EMPTY; resetPlayer(false) resets without notifying.
        resetPlayer(true);
    }

    @Override
    public final void start() {
        super.start();
        setState(PlayerState.STARTED, true);
    }

    @Override
    public final void pause() {
        super.pause();
        setState(PlayerState.PAUSED, true);
    }

    @Override
    public final void stop() {
        super.stop();
        setState(PlayerState.STOPPED, true);
    }

    @Override
    public final void release() {
        // EMPTY is announced while the listener still exists. After release stateListener is null,
        // so setState with notify true must not be called afterward.
        setState(PlayerState.EMPTY, true);
        Log log = MediaPlayerService.log;
        Integer.valueOf(this.stateListener.observers.length);
        this.stateListener = null;
        super.release();
    }

    @Override
    public final void prepare() throws IOException {
        super.prepare();
        setState(PlayerState.PREPARED, true);
    }

    @Override
    public final void prepareAsync() {
        super.prepareAsync();
        setState(PlayerState.PREPARED, true);
    }

    public final void setState(PlayerState playerState, boolean notify) {
        this.state = playerState;
        if (notify) {
            stateListener.notifyObservers(playerState, null);
        }
    }

    private boolean isStopped() {
        return this.state == PlayerState.STOPPED;
    }

    @Override
    public final boolean isPlaying() {
        // Overrides the native query with the recorded state, so it is true only from start until
        // the next pause, stop, reset or release.
        return this.state == PlayerState.STARTED;
    }

    public final boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    public final boolean isPrepared() {
        return this.state == PlayerState.PREPARED;
    }
}
