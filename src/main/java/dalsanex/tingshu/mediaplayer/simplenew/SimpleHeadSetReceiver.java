/*
 * Pauses playback with action 2 when a HEADSET_PLUG broadcast reports state 0, a headset removed,
 * while the service is bound. A plug-in, a missing state (read as -1) or any other action does
 * nothing.
 */
package dalsanex.tingshu.mediaplayer.simplenew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dalsanex.tingshu.mediaplayer.simplenew.callback.PlayerCallback;

public class SimpleHeadSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int state = intent.getIntExtra("state", -1);
        if ("android.intent.action.HEADSET_PLUG".equals(action) && state == 0) {
            PlayerCallback callback = PlayerServiceManager.getInstance().getPlayer();
            if (callback != null) {
                callback.applyAction(2);
            }
        }

    }
}
