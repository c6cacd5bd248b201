/*
 * Forwards an item's playback events to listeners that are read from the PlayerConfig singleton on
 * every call. Progress goes to the listener that getStateListener returns. Speed, play time, item
 * end and errors go to the one that getProgressListener returns. Each event is dropped when its
 * listener is null.
 */
package dalsanex.tingshu.mediaplayer.base;

import com.google.android.exoplayer2.ExoPlaybackException;

import dalsanex.tingshu.mediaplayer.PlayerConfig;
import dalsanex.tingshu.mediaplayer.callback.PlaybackListener;
import dalsanex.tingshu.mediaplayer.callback.ProgressListener;

/**
 * Hands an item's progress to the progress listener and its playback events to the playback
 * listener that PlayerConfig holds.
 */
public class PlaybackTracker {
    public void onProgress(MusicItem<?> item, long position) {
        ProgressListener listener = PlayerConfig.getInstance().getStateListener();
        if (listener != null) {
            listener.onProgress(item, position);
        }
    }

    public void onPlaybackSpeed(MusicItem<?> item, long duration, float ratio) {
        PlaybackListener listener = PlayerConfig.getInstance().getProgressListener();
        if (listener != null) {
            listener.onPlaybackSpeed(item, duration, ratio);
        }
    }

    /**
     * A pause ends no item; the position goes out with the controller's own report.
     */
    public void onPaused(MusicItem<?> item) {
    }

    public void onPlayTime(MusicItem<?> item, long elapsedMs, long position) {
        PlaybackListener listener = PlayerConfig.getInstance().getProgressListener();
        if (listener != null) {
            listener.onPlayTime(item, elapsedMs, position);
        }
    }

    /**
     * The final position is reported first through onProgress, so the progress listener has the
     * end point before the playback listener hears that the item ended. With no playback listener,
     * only the position goes out.
     */
    public void onItemEnd(MusicItem<?> item, long position) {
        onProgress(item, position);
        PlaybackListener listener = PlayerConfig.getInstance().getProgressListener();
        if (listener != null) {
            listener.onItemEnd(item);
        }
    }

    /**
     * Only the playback listener hears the error; no position is reported with it.
     */
    public void reportError(MusicItem<?> item, ExoPlaybackException error) {
        PlaybackListener listener = PlayerConfig.getInstance().getProgressListener();
        if (listener != null) {
            listener.onItemError(item, error);
        }
    }
}
