/*
 * Listens for a broadcast with an int extra "errorcode" and clears the stored account when the
 * code is 481 or 482; any other code, or a missing extra (read as 0), is ignored.
 */
package dalsanex.tingshu.wear.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dalsanex.tingshu.wear.utils.AccountUtils;

public class AccountErrorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int code = intent.getIntExtra("errorcode", 0);
        if (481 == code || 482 == code) {
            AccountUtils.clearAccount();
        }
    }
}
