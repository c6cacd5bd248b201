/*
 * Callbacks for events in one item's playback: start, selection, speed, play time, error, end and
 * repeat; errors arrive as ExoPlayer's ExoPlaybackException.
 */
package dalsanex.tingshu.mediaplayer.callback;

import dalsanex.tingshu.mediaplayer.base.MusicItem;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface PlaybackListener {
    void onItemStart(MusicItem<?> item);

    void onItemSelected(MusicItem<?> item, int state);

    void onPlaybackSpeed(MusicItem<?> item, long duration, float ratio);

    void onPlayTime(MusicItem<?> item, long playTime, long position);

    void onItemError(MusicItem<?> item, ExoPlaybackException error);

    void onItemEnd(MusicItem<?> item);

    void onItemRepeat(MusicItem<?> item, int state);
}
