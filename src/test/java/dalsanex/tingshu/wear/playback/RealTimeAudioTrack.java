package dalsanex.tingshu.wear.playback;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack counts every written frame as played at once; this one plays them at
 * the track's rate while it is playing, so that a chapter lasts as long as its sound.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    private long playedUs;
    private long lastNanos;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = System.nanoTime();
        // Time counts only while the track plays; the first call only sets the starting point.
        if (lastNanos != 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            playedUs += (now - lastNanos) / 1000;
        }
        lastNanos = now;
        // Never ahead of the frames written. For example, 500000 µs at 44100 Hz gives 500000 *
        // 44100 / 1000000 = 22050 frames; multiplying before dividing keeps the precision.
        return (int) Math.min(super.getPlaybackHeadPosition(), playedUs * track.getSampleRate() / 1000000);
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        // A flush discards the written frames, so played time starts again from zero.
        playedUs = 0;
    }
}
