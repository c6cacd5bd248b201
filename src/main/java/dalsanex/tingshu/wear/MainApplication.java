package dalsanex.tingshu.wear;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import dalsanex.tingshu.mediaplayer.PlayerConfig;
import dalsanex.tingshu.mediaplayer.base.NetworkUtils;
import dalsanex.tingshu.mediaplayer.base.PhoneStateReceiver;
import dalsanex.tingshu.mediaplayer.simplenew.PlayerContext;
import dalsanex.tingshu.mediaplayer.simplenew.SimpleHeadSetReceiver;
import dalsanex.tingshu.mediaplayer.simplenew.SimplePhoneStateReceiver;
import dalsanex.tingshu.wear.playback.ChapterPathInterceptor;
import dalsanex.tingshu.wear.playback.PlayRecorder;
import dalsanex.tingshu.wear.playback.PlayStatsListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the instance that the rest of the app reaches through getInstance().
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initPlayer();
    }

    /**
     * The player's settings: the phone-state receiver, the interceptor that resolves a chapter's
     * URL, the progress and playback listeners, and the network check; and what the simple player
     * reads.
     */
    private void initPlayer() {
        new PlayerConfig.Builder()
                .setApplication(this)
                .addReceiver(new PhoneStateReceiver(), PhoneStateReceiver.createPhoneStateFilter())
                .addListener(new ChapterPathInterceptor())
                .setStateListener(new PlayRecorder())
                .setProgressListener(new PlayStatsListener())
                .setNetworkChecker(() -> NetworkUtils.isNetworkAvailable(this))
                .build();

        Map<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();
        receivers.put(new SimplePhoneStateReceiver(), PhoneStateReceiver.createPhoneStateFilter());
        receivers.put(new SimpleHeadSetReceiver(), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        PlayerContext.init(this, getApplicationInfo().processName, receivers);
    }
}
