/*
 * Wraps an Android MediaPlayer with its own lifecycle state and the last recorded action. Most
 * calls record an action, check it against the state through MediaAction, and throw
 * IllegalStateException before reaching the player when it is not allowed. Forwarders registered
 * on the player set PREPARED, PLAYBACK_COMPLETED or ERROR before passing events to the listeners
 * stored here. For http, https or rtsp sources it also keeps a wall-clock position estimate, used
 * while the player reports zero. recreatePlayer and release hand a still-preparing player to a new
 * thread for release.
 */
package com.mivorio.dev86290.app248382;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

@SuppressWarnings({"UnusedDeclaration", "UnnecessaryBoxing", "BooleanMethodIsAlwaysInverted"})
public final class PlayerController {

    private PlayerCallback playerCallback;
    private StateCallback stateCallback;

    // Wall-clock milliseconds when streamed playback last began counting; 0 means no interval is
    // running.
    long playStartMillis;
    // Streamed position in milliseconds built up from seeks and finished play intervals.
    long positionOffset;
    // True for network sources until the player first reports a non-zero position.
    boolean streaming;
    PlayerHolder playerHolder;

    DataSourceType dataSourceType = DataSourceType.NONE;
    // Holds the path only for PATH_OR_URL sources; it is empty for file descriptors and after
    // recreatePlayer.
    String dataSource = "";
    // The prepared, completion and error listeners here are called by the matching forwarders
    // after the state update; left null, those events only change state.
    MediaPlayer.OnPreparedListener onPreparedListener;
    MediaPlayer.OnCompletionListener onCompletionListener;
    MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    MediaPlayer.OnInfoListener onInfoListener;
    MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private MediaPlayer.OnPreparedListener preparedForwarder;

    {
        // Instance initializers run before the constructor body, so the forwarders already exist
        // when the constructor registers them.
        preparedForwarder = new PreparedForwarder(this);
    }
    private MediaPlayer.OnCompletionListener completionForwarder;

    {
        completionForwarder = new CompletionForwarder(this);
    }
    private MediaPlayer.OnErrorListener errorForwarder;

    {
        errorForwarder = new ErrorForwarder(this);
    }

    MediaPlayer mediaPlayer;
    // Volatile so a state write by one thread, such as a forwarder callback, is seen by the
    // others.
    volatile PlayerState state;
    volatile MediaAction action;

    PlayerController() {
        mediaPlayer = new MediaPlayer();
        state = PlayerState.IDLE;
        action = MediaAction.NONE;
        mediaPlayer.setOnPreparedListener(preparedForwarder);
        mediaPlayer.setOnCompletionListener(completionForwarder);
        mediaPlayer.setOnErrorListener(errorForwarder);
    }

    private boolean isPreparing() {
        return state == PlayerState.PREPARING;
    }

    // Swaps in a fresh player in IDLE and clears the source and stream timing. A player still in
    // PREPARING is released on a new thread through MediaPlayerReleaser; otherwise it is released
    // here.
    public final void recreatePlayer() {
        if (isPreparing()) {
            final Thread mediaPlayerReleaser = new Thread(new MediaPlayerReleaser(mediaPlayer));
            mediaPlayerReleaser.start();
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        mediaPlayer = new MediaPlayer();
        setState(PlayerState.IDLE);
        action = MediaAction.NONE;
        dataSourceType = DataSourceType.NONE;
        dataSource = "";
        playStartMillis = 0;
        positionOffset = 0;

        // A new MediaPlayer has no listeners, so the forwarders and any optional listeners already
        // stored must be registered again.
        mediaPlayer.setOnPreparedListener(preparedForwarder);
        mediaPlayer.setOnCompletionListener(completionForwarder);
        mediaPlayer.setOnErrorListener(errorForwarder);
        if (onBufferingUpdateListener != null) {
            mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        }
        if (onInfoListener != null) {
            mediaPlayer.setOnInfoListener(onInfoListener);
        }
        if (onSeekCompleteListener != null) {
            mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        }
        if (onVideoSizeChangedListener != null) {
            mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        }
    }

    public final void setVolume(final float left, final float right) {
        setAction(MediaAction.SET_VOLUME);
        if (!canPerform(MediaAction.SET_VOLUME)) {
            throw new IllegalStateException();
        }
        mediaPlayer.setVolume(left, right);
    }

    public final void seekTo(final int msec) {
        setAction(MediaAction.SEEK_TO);
        if (!canPerform(MediaAction.SEEK_TO)) {
            throw new IllegalStateException();
        }
        mediaPlayer.seekTo(msec);
        //Stream seek
        if (streaming) {
            // The seek target becomes the new base. The clock restarts only while STARTED:
            // seekTo(5000) at time T then gives 5000 + (now - T), while a seek when paused holds
            // at 5000.
            positionOffset = msec;
            playStartMillis = state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
        }
    }

    // Only actions whose shouldRecord() is true replace the last recorded action.
    final void setAction(final MediaAction newAction) {
        if (newAction.shouldRecord()) {
            this.action = newAction;
        }
    }

    final void setState(final PlayerState newState) {
        if (newState != state) {
            state = newState;
        }
    }

    public final void setDataSource(final String path) throws IOException {
        setAction(MediaAction.SET_DATA_SOURCE);
        // Only an IDLE controller accepts a source; otherwise the player is never called.
        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            mediaPlayer.setDataSource(path);
            //Save data source internal data structure.
            dataSourceType = DataSourceType.PATH_OR_URL;
            dataSource = path;
            // State must be INITIALIZED before isNetworkSource runs, because that check needs
            // isReady; in IDLE it would return false and streaming would stay off.
            setState(PlayerState.INITIALIZED);
            streaming = isNetworkSource();
        } catch (IllegalArgumentException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        } catch (IllegalStateException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        } catch (IOException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        }
    }

    // A file descriptor source (an asset) is never a stream.
    public final void setDataSource(final FileDescriptor fd, final long offset, final long length) throws IOException {
        setAction(MediaAction.SET_DATA_SOURCE);
        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            mediaPlayer.setDataSource(fd, offset, length);
            // The descriptor itself is not stored, so dataSource is cleared and prefix checks see
            // no path.
            dataSourceType = DataSourceType.FILE_DESCRIPTOR;
            dataSource = "";
            setState(PlayerState.INITIALIZED);
            streaming = false;
        } catch (IllegalArgumentException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        } catch (IllegalStateException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        } catch (IOException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        }
    }

    // PREPARING is set before the call, so the prepared forwarder always finds it.
    public final void prepareAsync() {
        setAction(MediaAction.PREPARE);
        if (!canPerform(MediaAction.PREPARE)) {
            throw new IllegalStateException();
        }
        setState(PlayerState.PREPARING);
        mediaPlayer.prepareAsync();
    }

    public final void start() {
        setAction(MediaAction.START);
        if (!canPerform(MediaAction.START)) {
            throw new IllegalStateException();
        }
        mediaPlayer.start();
        //Stream seek
        if (streaming) {
            // Starts a new timing interval; positionOffset keeps the position reached so far.
            playStartMillis = System.currentTimeMillis();
        }
        setState(PlayerState.STARTED);
    }

    public final void stop() {
        setAction(MediaAction.STOP);
        if (!canPerform(MediaAction.STOP)) {
            throw new IllegalStateException();
        }
        mediaPlayer.stop();
        //Stream seek
        if (streaming) {
            // A stopped stream restarts its estimate from zero.
            playStartMillis = 0;
            positionOffset = 0;
        }
        setState(PlayerState.STOPPED);
    }

    public final void setLooping(final boolean looping) {
        setAction(MediaAction.SET_LOOPING);
        if (!canPerform(MediaAction.SET_LOOPING)) {
            throw new IllegalStateException();
        }
        mediaPlayer.setLooping(looping);
    }

    // Also true while playing or paused. isPlaying records IS_PLAYING through setAction when that
    // action is recordable.
    public final boolean isReady() {
        return isPlaying() || isPaused() || (state == PlayerState.INITIALIZED || state == PlayerState.PREPARING || state
                == PlayerState.PREPARED || state == PlayerState.PLAYBACK_COMPLETED);
    }

    public final boolean canPerform(final MediaAction ma) {
        return ma.isAllowedIn(state);
    }

    public final boolean isNetworkSource() {
        return isReady() && (dataSourceType == DataSourceType.PATH_OR_URL && dataSource != null
                && (dataSource.length() > 4 && "http:".equalsIgnoreCase(dataSource.substring(0, 5))
                || dataSource.length() > 5 && "https:".equalsIgnoreCase(dataSource.substring(0, 6))
                || dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(dataSource.substring(0, 5))));
    }

    // True only for a ready PATH_OR_URL source whose first five characters are "file:" in any
    // case.
    public final boolean isFileSource() {
        return isReady() && (dataSourceType == DataSourceType.PATH_OR_URL && dataSource != null
                && dataSource.length() > 4 && "file:".equalsIgnoreCase(dataSource.substring(0, 5)));
    }

    // Returns false instead of throwing when IS_PLAYING is not allowed in the current state.
    public final boolean isPlaying() {
        setAction(MediaAction.IS_PLAYING);
        if (!canPerform(MediaAction.IS_PLAYING)) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    public final boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public final void pause() {
        setAction(MediaAction.PAUSE);
        if (!canPerform(MediaAction.PAUSE)) {
            throw new IllegalStateException();
        }
        mediaPlayer.pause();
        //Stream seek
        if (streaming && playStartMillis > 0) {
            positionOffset += System.currentTimeMillis() - playStartMillis;
            playStartMillis = 0;
        }
        setState(PlayerState.PAUSED);
    }

    // Does not call canPerform. It resets the player, clears stream timing and returns to IDLE.
    public final void reset() {
        setAction(MediaAction.RESET);
        mediaPlayer.reset();
        //Stream seek
        if (streaming) {
            playStartMillis = 0;
            positionOffset = 0;
        }
        setState(PlayerState.IDLE);
    }

    // Moves through RELEASING to RELEASED. A preparing player is released on a new thread, so this
    // call does not run release() itself. mediaPlayer is null afterwards, and recreatePlayer is
    // what creates a new one.
    public synchronized final void release() {
        // Read before the state becomes RELEASING, which would hide PREPARING.
        final boolean preparing = isPreparing();
        setAction(MediaAction.RELEASE);
        setState(PlayerState.RELEASING);
        if (preparing) {
            final Thread mediaPlayerReleaser = new Thread(new MediaPlayerReleaser(mediaPlayer));
            mediaPlayerReleaser.start();
        } else {
            mediaPlayer.release();
        }
        setState(PlayerState.RELEASED);
        mediaPlayer = null;
    }

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    public final int getCurrentPosition() {
        setAction(MediaAction.GET_CURRENT_POSITION);
        // Returns 0 without touching the player when GET_CURRENT_POSITION is not allowed.
        int posMillis = 0;
        if (!canPerform(MediaAction.GET_CURRENT_POSITION)) {
            return 0;
        }
        if (streaming) {
            posMillis = mediaPlayer.getCurrentPosition();
            //player reports no position here, so estimate it from the tracked time
            if (posMillis == 0) {
                // Example: seekTo(5000) while STARTED at T, with the player still reporting 0 at
                // T+2000, gives 5000 + 2000 = 7000. With no seek and no running interval, the 0 is
                // returned as it is.
                if (positionOffset > 0 || playStartMillis > 0) {
                    posMillis = (int) (positionOffset + (playStartMillis > 0 ? System.currentTimeMillis
                            () - playStartMillis : 0));
                }
            }
            else {
                // The tracked values are dropped as soon as the player gives a real position.
                positionOffset = 0;
                playStartMillis = 0;
                streaming = false;//player reports positions itself from now on
            }
        }
        else {
            posMillis = mediaPlayer.getCurrentPosition();
        }
        return posMillis;
    }
}
