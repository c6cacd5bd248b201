/*
 * Handles the sleep timer broadcast through the controller bound in PlayerServiceManager: a
 * playing controller gets setPaused(false) and an end-of-sleep broadcast goes out, a suspended one
 * only gets setPaused(false), and otherwise nothing happens.
 */
package dalsanex.tingshu.mediaplayer.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dalsanex.tingshu.mediaplayer.PlayerConfig;
import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;

/** 睡眠定时结束时暂停播放的广播接收器 */
public class SleepModeReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        PlayerController playerController = PlayerServiceManager.getInstance().getBinder();
        if (playerController == null) {
            return;
        }

        if (playerController.isPlaying()) {
            playerController.setPaused(false);
            broadcastSleepEnd();
        } else if (playerController.isSuspended() && !playerController.isPlaying() && !playerController.isPausedState()) {
            playerController.setPaused(false);
        }
    }

    /* 通知休眠定时器结束的广播 */
    private void broadcastSleepEnd() {
        Intent intent = new Intent("yystory.time.end.mode");
        PlayerConfig.getInstance().getApplication().sendBroadcast(intent);
    }
}
