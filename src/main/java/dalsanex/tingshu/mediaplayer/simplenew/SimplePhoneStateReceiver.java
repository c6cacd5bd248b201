package dalsanex.tingshu.mediaplayer.simplenew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import dalsanex.tingshu.mediaplayer.simplenew.callback.PlayerCallback;

public class SimplePhoneStateReceiver extends BroadcastReceiver {
    /**
     * Static, so it outlives each receiver instance. It records whether playback was active when
     * ringing began.
     */
    private static boolean wasRinging;

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerCallback callback = PlayerServiceManager.getInstance().getPlayer();
        final Bundle extras = intent.getExtras();
        if (callback != null && extras != null) {
            String state = (String) extras.get(TelephonyManager.EXTRA_STATE);
            if (state == null) {
                return;
            }

            // Idle resumes only if playback was active at the last ringing. An outgoing call
            // reaches off-hook without ringing, so the flag is cleared once a call is over.
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (wasRinging) {
                    callback.applyAction(1);
                    wasRinging = false;
                }
            } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                wasRinging = callback.isPlaying();
                callback.applyAction(2);
            } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                callback.applyAction(2);
            }
        }
    }
}
