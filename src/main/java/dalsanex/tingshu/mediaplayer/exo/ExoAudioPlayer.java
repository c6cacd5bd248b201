package dalsanex.tingshu.mediaplayer.exo;

import android.app.Service;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.b.g;
import com.google.android.exoplayer2.f;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.source.l;
import com.google.android.exoplayer2.source.v;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.z;

public class ExoAudioPlayer extends BaseExoController {
    public ExoAudioPlayer(Service service, f player, ExoEventListener listener) {
        super(service, player, listener);
    }

    @Override
    public void onItemReady() {
        // With no item or no URL, a load through fallbackCallback is requested instead of building
        // a source.
        if (currentItem == null || currentItem.getPlayUrl() == null) {
            itemLoader.load(currentItem, fallbackCallback);
        } else {
            // onStateChanged reads currentItem.getPlayUrl(), so it runs only after the null checks
            // above.
            onStateChanged(true, true);
            player.a(true);
        }
    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(q parameters) {

    }

    @Override
    public void a(ExoPlaybackException error) {
        // Every error is reported first, whichever branch follows.
        if (currentItem != null) {
            progressListener.reportError(currentItem, error);
        }

        // An error caused by a bad HTTP response code never reaches onPlayError. Only 401 triggers
        // a reload; other codes are only reported.
        if (error != null && error.getCause() != null
                && error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
            final HttpDataSource.InvalidResponseCodeException cause = (HttpDataSource.InvalidResponseCodeException) error.getCause();
            if (cause.responseCode == 401) {
                registerPlaylistListener();
            }
        } else {
            onPlayError(error);
        }
    }

    @Override
    public void a(v trackGroups, g trackSelections) {
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 3: // 就绪
                if (playWhenReady) {
                    // A ready state with non-positive duration does nothing, so playback starts
                    // only once a length is known.
                    if (getDuration() > 0) { // 时长大于0才开始播放
                        startPlayback();
                    }
                } else {
                    pausePlayback();
                }
                break;
            case 4: // 播放结束
                Log.d("YYY", " ExoPlayer.STATE_ENDED");
                // Order: sleep timer, then stop, then advance with playNext(true).
                startSleepTimer();
                stopPlayback();
                playNext(true);
                break;
            case 1: // 空闲
                stopPlayback();
                break;
            case 2: // 缓冲中
                suspendPlayback();
                break;
            default:
                break;
        }
    }

    @Override
    public void a(int reason) {

    }

    @Override
    public void a(z timeline, Object manifest, int reason) {

    }

    @Override
    protected void onStateChanged(boolean playWhenReady, boolean resetPosition) {
        // currentItem and its URL must not be null. With one URI the source is not wrapped.
        final l mediaSource = createMediaSources(new Uri[] {Uri.parse(currentItem.getPlayUrl())});
        if (player != null) {
            player.a(mediaSource, playWhenReady, resetPosition);
        }
    }

    @Override
    public void a_() {

    }

    @Override
    protected void onItemSkipped() {
        if (player != null) {
            // When player.a() returns 1, the source is rebuilt after player.a(true); otherwise
            // only player.a(true) runs.
            if (player.a() == 1) {
                player.a(true);
                onStateChanged(false, true);
            } else {
                player.a(true);
            }
        }
    }

    @Override
    public void handleFocusChange(int focusChange) {
        // Only focus values 2 and 1 are handled; all others are ignored.
        if (focusChange == 2) {
            player.a(false);
        } else if (focusChange == 1) {
            itemLoader.load(currentItem, fallbackCallback);
        }
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            player.a(position);
        }
    }

    @Override
    protected void onItemRetried() {
        onStateChanged(false, true);
        player.a(true);
    }

    @Override
    public void stop(boolean releasePlayer) {
        if (player != null) {
            player.a(false);

            if (releasePlayer) {
                // player.d() runs only when releasePlayer is true; the rest runs either way.
                player.d();
            }

            player.e();
            stopPlayback();
            reportPlayTime();
        }
    }

    @Override
    public long getDuration() {
        // Keeps the larger of the stored duration and player.i(), and stores it only if it grew.
        // Stored 0, player 5000: returns 5000 and stores it. Stored 6000, player 5000: returns
        // 6000, nothing stored. Both non-positive: returns player.i() unstored.
        long duration = super.getDuration();
        if (player != null) {
            if (duration <= 0) {
                duration = player.i();
                if (duration <= 0) {
                    return duration;
                }
            } else {
                if (duration >= player.i()) {
                    return duration;
                }
                duration = player.i();
            }

            updateTotalTime(duration);
        }
        return duration;
    }

    @Override
    public boolean isSuspended() {
        return player != null && (player.c() || super.isSuspended());
    }

    @Override
    public long getDuration2() {
        if (player != null) {
            // Falls back to the pending seek while there is no player or player.j() is not
            // positive.
            return player.j() <= 0 ? getPendingSeek() : player.j();
        } else {
            return getPendingSeek();
        }
    }

    @Override
    public void togglePlayback() {
        // player must not be null here.
        if (player.b()) {
            player.a(false);
        } else {
            itemLoader.load(currentItem, fallbackCallback);
        }
    }

    protected void registerPlaylistListener() {
        if (currentItem != null) {
            // The URL is cleared before reloading, and the result goes to retryCallback rather
            // than fallbackCallback.
            currentItem.setPlayUrl(null);
            itemLoader.load(currentItem, retryCallback);
        }
    }
}
