/*
 * Shows a payment QR code for a VIP purchase and reacts to the scan status that the base activity
 * reports. Status 1 updates the prompt. Status 2 starts a background auto-login with the QR key
 * when nobody is logged in. Status 3 disposes the base disposable and confirms the purchase.
 * Confirmation refreshes the user info when a session exists, or first waits three seconds for the
 * auto-login. Either way, finishPurchase posts events for entityId, shows a toast and closes.
 */
package dalsanex.tingshu.wear.ui.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import dalsanex.tingshu.toast.ToastUtil
import dalsanex.tingshu.wear.R
import dalsanex.tingshu.wear.event.BuySucceedEvent
import dalsanex.tingshu.wear.event.PlayPosition
import dalsanex.tingshu.wear.model.QRCodeInfo
import dalsanex.tingshu.wear.server.ServerApi
import dalsanex.tingshu.wear.server.UserInfoRepository
import dalsanex.tingshu.wear.ui.wight.QRCodeView
import dalsanex.tingshu.wear.utils.AccountUtils
import dalsanex.tingshu.wear.utils.ActivityLauncher
import dalsanex.tingshu.wear.utils.JsBridge
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class QRVipPayActivity : AbstractQRCodeActivity() {

    private lateinit var qrCodeView : QRCodeView
    /**
     * Stays -1 when the launching intent has no entityId, and is still posted in both purchase
     * events.
     */
    private var entityId = -1L

    override fun getLayoutId(): Int {
        return R.layout.act_qrcode
    }

    override fun onStatusChanged(status: Int, qrcodeKey: String?) {
        JsBridge.getQueryCallback().invoke("QueryCompleted", "status:$status,qrcodeKey:$qrcodeKey")

        when (status) {
            1 -> {
                qrCodeView.setQRCodeTitleText(getString(R.string.qrcode_scan_succeed))
                qrCodeView.setQRCodeDescText(getString(R.string.qrcode_scan_tips))
            }
            2 -> {
                // Skips auto-login when a session already exists, so a repeated status 2 does not
                // log in again.
                if (AccountUtils.isLoggedIn()) return
                ServerApi.autoLogin(qrcodeKey).subscribeOn(Schedulers.io()).subscribe()
            }
            3 -> {
                dispose(disposable)
                pollPayStatus()
            }
        }
    }

    private fun pollPayStatus() {
        if (AccountUtils.isLoggedIn()) {
            checkVipStatus()
        } else {
            // Gives the auto-login from status 2 up to 3000 ms; if the user is still logged out,
            // the purchase finishes with the re-login hint.
            Handler(Looper.getMainLooper()).postDelayed({
                if (AccountUtils.isLoggedIn()) {
                    checkVipStatus()
                } else {
                    finishPurchase(true)
                }
            }, 1000 * 3)
        }
    }

    override fun showQRCode(info: QRCodeInfo?) {
        qrCodeView.setQRCodeInfo(1, info)
    }

    override fun initView() {
        super.initView()

        qrCodeView = findViewById<QRCodeView>(R.id.qrcode_view)!!
        qrCodeView.showRefreshView(false, null)
        qrCodeView.setQRCodeTitleText(getString(R.string.qr_vip_title))
    }

    override fun initData() {
        super.initData()
        entityId = intent?.getLongExtra("entityId", -1L) ?: -1L
        loadQrCode()
    }

    override fun onQRCodeExpired() {
        qrCodeView.showRefreshView(true, View.OnClickListener {
            qrCodeView.showRefreshView(false, null)
            loadQrCode()
        })
    }

    private fun checkVipStatus() {
        // Both outcomes finish the purchase; only a failed refresh adds the re-login hint to the
        // toast.
        UserInfoRepository.fetchUserInfo().subscribe({
            finishPurchase(needAutoLogin = false)
        }, {
            // re login?
            finishPurchase(needAutoLogin = true)
        })
    }

    private fun finishPurchase(needAutoLogin: Boolean) {
        EventBus.getDefault().post(PlayPosition(true, entityId))
        EventBus.getDefault().post(BuySucceedEvent(entityId))
        // The toast says the purchase succeeded and adds a request to log in again when
        // needAutoLogin is true.
        ToastUtil.showToast(this, "购买成功" + if (needAutoLogin) ",请重新登录" else "")
        finish()
    }

    private fun loadQrCode() {
        requestQRCode(5, 0, 0, 0)
    }

    companion object {

        /**
         * Only non-null arguments go into the bundle, so leaving out entityId gives the activity
         * -1.
         */
        fun start(context: Context, entityType: Int? = null, entityId: Long? = null) {
            val bundle = Bundle()
            if (entityType != null) bundle.putInt("entityType", entityType)
            if (entityId != null) bundle.putLong("entityId", entityId)
            ActivityLauncher.startActivity(context, bundle, QRVipPayActivity::class.java)
        }
    }
}
