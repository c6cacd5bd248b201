package dalsanex.tingshu.wear.utils

import dalsanex.tingshu.wear.MainApplication
import dalsanex.tingshu.wear.model.ChapterPlayItem
import dalsanex.tingshu.wear.ui.activity.QRVipPayActivity

object PurchaseHelper {

    /**
     * Opens the purchase QR screen for the entity of a chapter that may not be played yet.
     */
    fun startPurchase(item: ChapterPlayItem<*>) {
        // The screen is started from the application, so a caller needs no activity at hand.
        QRVipPayActivity.start(MainApplication.getInstance(), item.entityType, item.entityId)
    }
}
