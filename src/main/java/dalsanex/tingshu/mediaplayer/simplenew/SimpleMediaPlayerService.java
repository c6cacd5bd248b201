package dalsanex.tingshu.mediaplayer.simplenew;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import dalsanex.tingshu.mediaplayer.exo.ExoEventListener;

import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.upstream.h;
import com.google.android.exoplayer2.y;

public class SimpleMediaPlayerService extends Service {
    /**
     * Shared by every SimpleExoController factory built with preferExtensionDecoder true.
     */
    public static final h bandwidthMeter = new h();

    private y player;
    private ExoEventListener listener;
    private com.google.android.exoplayer2.b.c trackSelector;
    private SimpleExoController binder;

    private void initPlayer() {
        // The guard makes repeated calls no-ops while a player exists.
        if (player == null) {
            // 1. Create a default TrackSelector
            com.google.android.exoplayer2.b.a_2.a_3 videoTrackSelectionFactory =
                    new com.google.android.exoplayer2.b.a_2.a_3(bandwidthMeter);
            trackSelector = new com.google.android.exoplayer2.b.c(videoTrackSelectionFactory);
            // 2. Create the player
            player = com.google.android.exoplayer2.g.a(this, trackSelector, new com.google.android.exoplayer2.c());

            listener = new ExoEventListener(trackSelector);
            // One listener is registered under three listener types, hence the casts.
            player.a((r.a_2) listener);
            player.a((com.google.android.exoplayer2.audio.d) listener);
            player.b((com.google.android.exoplayer2.metadata.d) listener);

            // The controller registers itself on the player in its constructor, so the player must
            // exist first.
            binder = new SimplePlaybackController(this, player, listener);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // The player goes first; binder.release then abandons focus and unregisters receivers.
            player.f();
            player = null;
            trackSelector = null;
            listener = null;

            binder.release();
            binder = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null once releasePlayer has run.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
