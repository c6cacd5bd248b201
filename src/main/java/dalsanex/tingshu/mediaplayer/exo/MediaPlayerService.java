package dalsanex.tingshu.mediaplayer.exo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import dalsanex.tingshu.mediaplayer.ResourceIds;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * The player service: builds the ExoPlayer and its controller, and hands the controller out as a
 * local binder. It is started with startForegroundService, so it goes to the foreground at once.
 */
public class MediaPlayerService extends Service {
    private static final String CHANNEL_ID = "player";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Shared by every data source factory that BaseExoController builds; set in onCreate.
     */
    public static DefaultBandwidthMeter bandwidthMeter;

    private ExoPlayer player;
    private ExoAudioPlayer binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground soon after it
        // starts, so this runs before the player is built.
        startForeground(NOTIFICATION_ID, buildNotification());
        // Set before the player is built, so the player and every data source factory share one
        // meter.
        bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());
        player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector)
                .setLoadControl(new DefaultLoadControl()).setBandwidthMeter(bandwidthMeter).build();
        ExoEventListener listener = new ExoEventListener(trackSelector);
        player.addAnalyticsListener(listener);
        // Every client that binds gets this same controller from onBind.
        binder = new ExoAudioPlayer(this, player, listener);
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // From Android O a notification needs a channel; low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(ResourceIds.StringRes.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(ResourceIds.StringRes.app_name)).build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Set in onCreate, which the system runs before any onBind.
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller goes first: it reports the last position, which it reads from the player.
        binder.release();
        player.release();
    }
}
