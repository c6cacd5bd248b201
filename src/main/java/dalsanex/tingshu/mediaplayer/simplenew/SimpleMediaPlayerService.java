/*
 * Bound service that owns the ExoPlayer for the simple player. onCreate builds the bandwidth
 * meter, track selector, player, analytics listener and SimplePlaybackController once. onBind
 * hands that controller to every client as its binder. onDestroy releases the player and then the
 * controller.
 */
package dalsanex.tingshu.mediaplayer.simplenew;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import dalsanex.tingshu.mediaplayer.exo.ExoEventListener;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class SimpleMediaPlayerService extends Service {
    /**
     * Shared by every SimpleExoController factory built with useBandwidthMeter true; set in
     * initPlayer.
     */
    public static DefaultBandwidthMeter bandwidthMeter;

    private ExoPlayer player;
    private ExoEventListener listener;
    private DefaultTrackSelector trackSelector;
    private SimpleExoController binder;

    private void initPlayer() {
        // The check keeps a second call from building another player.
        if (player == null) {
            // Assigned before the controller is built, because the controller's constructor reads
            // this field.
            bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
            // 1. Create a default TrackSelector
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
            // 2. Create the player
            player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector)
                    .setLoadControl(new DefaultLoadControl()).setBandwidthMeter(bandwidthMeter).build();

            listener = new ExoEventListener(trackSelector);
            // One analytics listener receives the player, audio and metadata events.
            player.addAnalyticsListener(listener);

            // Built last, once the player and listener exist; its constructor registers the
            // broadcast receivers.
            binder = new SimplePlaybackController(this, player, listener);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
            listener = null;

            // Released after the player; this unregisters the receivers and abandons audio focus,
            // while bandwidthMeter stays set.
            binder.release();
            binder = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same controller goes to every client.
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
