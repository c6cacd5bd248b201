/*
 * Pauses playback when a call rings or goes off hook and resumes it when the phone returns to
 * idle, through the controller bound in PlayerServiceManager. It reads the call state from the
 * broadcast extras and does nothing without a bound controller, extras or a state.
 */
package dalsanex.tingshu.mediaplayer.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;

public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Static, so the flag is shared by every instance of this receiver within the process.
     */
    private static boolean wasRinging = false;

    public static IntentFilter createPhoneStateFilter() {
        return new IntentFilter("android.intent.action.PHONE_STATE");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerController playerController = PlayerServiceManager.getInstance().getBinder();
        Bundle bundle = intent.getExtras();
        if (playerController == null || bundle == null) {
            return;
        }
        String state = (String) bundle.get(TelephonyManager.EXTRA_STATE);
        if (state == null) {
            return;
        }

        if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Resume only if playback was running when the call rang. A call that started while
            // paused does not auto-play when it ends; the flag is cleared once the call is over.
            if (wasRinging) {
                playerController.applyFocusAction(1);
                wasRinging = false;
            }
        } else {
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                // Example: playing when it rings sets true; answering sends action 2 again without
                // touching the flag, and hanging up resumes. An outgoing call never rings, so it
                // does not resume.
                wasRinging = playerController.isPlaying();
            } else if (!state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                return;
            }
            playerController.applyFocusAction(2);
        }
    }
}
