/*
 * Drives an AbsPlayerController from ExoPlayer callbacks, one audio item at a time. Player state
 * changes map onto startPlayback, pausePlayback, suspendPlayback and stopPlayback, and the end of
 * an item moves on with playNext. An item without a play URL, a resume from pause and a regained
 * focus are handed to the interceptor with fallbackCallback instead of being prepared here. An
 * HTTP 401 clears the URL and goes through the interceptor with retryCallback. Each time a source
 * is prepared, it is rebuilt from currentItem's URL through the base class.
 */
package dalsanex.tingshu.mediaplayer.exo;

import android.app.Service;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

public class ExoAudioPlayer extends BaseExoController {
    public ExoAudioPlayer(Service service, ExoPlayer player, ExoEventListener listener) {
        super(service, player, listener);
    }

    @Override
    public void onItemReady() {
        // currentItem may be null here; the interceptor receives it as is.
        if (currentItem == null || currentItem.getPlayUrl() == null) {
            interceptor.intercept(currentItem, fallbackCallback);
        } else {
            // prepareSource reads currentItem.getPlayUrl(), so it runs only after the null checks
            // above.
            prepareSource(true, true);
            // The start is left to onPlayerStateChanged: READY with playWhenReady calls
            // startPlayback only once the duration is positive.
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {

    }

    @Override
    public void onPlayerError(PlaybackException playbackError) {
        // The cast assumes every reported error is an ExoPlaybackException; any other
        // PlaybackException subclass would throw ClassCastException here.
        final ExoPlaybackException error = (ExoPlaybackException) playbackError;
        if (currentItem != null) {
            // Reported before the cause is inspected, so every error with an item is reported,
            // including the ones handled below.
            progressListener.reportError(currentItem, error);
        }

        // HTTP status errors never reach onPlayError: 401 reloads the item, and any other code,
        // say 404, ends after the report above. Other causes, and a null cause, go to onPlayError.
        if (error != null && error.getCause() != null
                && error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
            final HttpDataSource.InvalidResponseCodeException cause = (HttpDataSource.InvalidResponseCodeException) error.getCause();
            if (cause.responseCode == 401) {
                reloadCurrentItem();
            }
        } else {
            onPlayError(error);
        }
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY: // 就绪
                // Example: READY with playWhenReady true but a duration of 0, or an unknown
                // negative one, does nothing; startPlayback waits for a later READY report with a
                // positive duration.
                if (playWhenReady) {
                    if (getDuration() > 0) { // 时长大于0才开始播放
                        startPlayback();
                    }
                } else {
                    pausePlayback();
                }
                break;
            case Player.STATE_ENDED: // 播放结束
                Log.d("YYY", " ExoPlayer.STATE_ENDED");
                // On ENDED the sleep timer starts first, then playback is stopped and
                // playNext(true) moves on.
                startSleepTimer();
                stopPlayback();
                playNext(true);
                break;
            case Player.STATE_IDLE: // 空闲
                stopPlayback();
                break;
            case Player.STATE_BUFFERING: // 缓冲中
                // Buffering calls suspendPlayback, not pausePlayback; isSuspended also reports
                // true while the player is loading.
                suspendPlayback();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    protected void prepareSource(boolean resetPosition, boolean resetState) {
        // currentItem and its play URL must be non-null; the source is built even after the player
        // was released, and is then dropped.
        final MediaSource mediaSource = createMediaSources(new Uri[] {Uri.parse(currentItem.getPlayUrl())});
        if (player != null) {
            player.prepare(mediaSource, resetPosition, resetState);
        }
    }

    @Override
    protected void onItemResumed() {
        if (player != null) {
            // When the player is idle, the source is rebuilt after setPlayWhenReady(true); otherwise
            // only setPlayWhenReady(true) runs.
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                // Because playWhenReady is set before re-preparing, playback starts as soon as the
                // new source is ready; the position is kept and the state is reset.
                player.setPlayWhenReady(true);
                prepareSource(false, true);
            } else {
                player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void applyFocusAction(int focusAction) {
        // Codes: 2 pauses the player and 1 resumes through the interceptor; other codes do
        // nothing. player is not null-checked here.
        if (focusAction == 2) {
            player.setPlayWhenReady(false);
        } else if (focusAction == 1) {
            interceptor.intercept(currentItem, fallbackCallback);
        }
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    protected void onItemRetried() {
        // Keeps the position, so playback resumes where it was, with playWhenReady set right
        // after.
        prepareSource(false, true);
        player.setPlayWhenReady(true);
    }

    @Override
    public void stop() {
        if (player != null) {
            // Order: stop wanting to play, rewind to the default position, stop the player, update
            // the controller state, then report the play time.
            player.setPlayWhenReady(false);
            player.seekToDefaultPosition();
            player.stop();
            stopPlayback();
            reportPlayTime();
        }
    }

    @Override
    public long getDuration() {
        // Keeps the larger of the stored duration and the player's, and stores it only if it grew.
        // Stored 0, player 5000: returns 5000 and stores it. Stored 6000, player 5000: returns
        // 6000, nothing stored. Both non-positive: returns the player's duration unstored.
        long duration = super.getDuration();
        if (player != null) {
            if (duration <= 0) {
                duration = player.getDuration();
                if (duration <= 0) {
                    return duration;
                }
            } else {
                if (duration >= player.getDuration()) {
                    return duration;
                }
                duration = player.getDuration();
            }

            updateTotalTime(duration);
        }
        return duration;
    }

    @Override
    public boolean isSuspended() {
        return player != null && (player.isLoading() || super.isSuspended());
    }

    @Override
    public long getPosition() {
        if (player != null) {
            // Falls back to the pending seek while there is no player or its position is not
            // positive.
            return player.getCurrentPosition() <= 0 ? getPendingSeek() : player.getCurrentPosition();
        } else {
            return getPendingSeek();
        }
    }

    @Override
    public void setPaused(boolean force) {
        // player must not be null here. Toggles whatever force says.
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        } else {
            // Resuming goes through the interceptor, the same path onItemReady takes for an item
            // without a URL.
            interceptor.intercept(currentItem, fallbackCallback);
        }
    }

    /**
     * Starts the current item again from the idle state, resolving its URL if it was cleared.
     */
    public void playFromIdle() {
        playCurrent(false);
    }

    protected void reloadCurrentItem() {
        if (currentItem != null) {
            // With the URL cleared, any later onItemReady for this item also goes to the
            // interceptor instead of preparing.
            currentItem.setPlayUrl(null);
            interceptor.intercept(currentItem, retryCallback);
        }
    }
}
