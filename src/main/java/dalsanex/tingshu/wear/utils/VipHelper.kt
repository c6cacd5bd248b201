/*
 * A static entry to the VIP screen for callers without an activity, started from the application
 * object.
 */
package dalsanex.tingshu.wear.utils

import dalsanex.tingshu.wear.MainApplication
import dalsanex.tingshu.wear.ui.activity.QRVipPayActivity

class VipHelper {
    companion object {
        /**
         * Opens the VIP purchase QR screen.
         */
        fun openVip() {
            QRVipPayActivity.start(MainApplication.getInstance())
        }
    }
}
