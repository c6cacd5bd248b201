/*
 * Signs the user in by QR code, or shows the account of an already signed-in user. The base class
 * supplies the QR code and reports scan states to onStatusChanged. State 2 exchanges the token for
 * a login and switches to the user panel. Logging out clears the account and closes the screen.
 * The screen registers with EventBus for its whole lifetime, so PlayPosition events can redraw the
 * user panel, including the VIP label.
 */
package dalsanex.tingshu.wear.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dalsanex.tingshu.toast.ToastUtil;
import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.CustomThrowable;
import dalsanex.tingshu.wear.base.DataResult;
import dalsanex.tingshu.wear.event.IndexHolder;
import dalsanex.tingshu.wear.event.PlayPosition;
import dalsanex.tingshu.wear.model.QRCodeInfo;
import dalsanex.tingshu.wear.model.UserInfo;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.wight.QRCodeView;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.JsBridge;
import dalsanex.tingshu.wear.utils.VipHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QRLoginActivity extends AbstractQRCodeActivity {
    private QRCodeView qrCodeView;
    private View loginLayout;
    private ImageView userIcon;
    private TextView userName;
    private TextView vipState;

    @Override
    public int getLayoutId() {
        return R.layout.act_login;
    }

    @Override
    protected void onStatusChanged(int scanState, String token) {
        // State 2 logs in with the token and state 1 only updates the texts. Any other state is
        // ignored.
        if (scanState == 2) {
            // The base class's disposable is disposed before the login request starts.
            dispose(disposable);
            addDisposable(ServerApi
                    .autoLogin(token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DataResult<UserInfo>>() {
                        @Override
                        public void accept(DataResult<UserInfo> result) throws Exception {
                            // A successful login posts IndexHolder(0); logging out posts
                            // IndexHolder(1).
                            EventBus.getDefault().post(new IndexHolder(0));
                            UserInfo userInfo = result.getData();
                            showUserInfo(userInfo);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The fixed message is used unless a CustomThrowable carries a
                            // non-empty msg.
                            String errMsg = "登录失败";
                            if(throwable instanceof CustomThrowable) {
                                CustomThrowable customThrowable = (CustomThrowable)throwable;
                                if(!TextUtils.isEmpty(customThrowable.msg)) {
                                    errMsg = customThrowable.msg;
                                }
                            }
                            ToastUtil.showToast(QRLoginActivity.this, errMsg);
                        }
                    }));
        } else if (scanState == 1) {
            qrCodeView.setQRCodeTitleText(getString(R.string.qrcode_scan_succeed));
            qrCodeView.setQRCodeDescText(getString(R.string.qrcode_scan_tips));
        }
    }

    @Override
    protected void showQRCode(QRCodeInfo qrCodeInfo) {
        // The QR info is passed on with 0 as the first argument.
        qrCodeView.setQRCodeInfo(0, qrCodeInfo);
    }

    @Override
    protected void initView() {
        super.initView();

        qrCodeView = (QRCodeView) findViewById(R.id.qrcode_view);
        loginLayout = findViewById(R.id.login_layout);
        userIcon = (ImageView) findViewById(R.id.iv_user_icon);
        userName = (TextView) findViewById(R.id.tv_user_name);
        vipState = (TextView) findViewById(R.id.vip_state);
        // Logout clears the stored account, posts IndexHolder(1) and closes this screen.
        findViewById(R.id.bt_login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountUtils.clearAccount();
                EventBus.getDefault().post(new IndexHolder(1));
                finish();
            }
        });
        vipState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label only acts when the user has no VIP flag; showUserInfo also makes it
                // unclickable in that case.
                if(!AccountUtils.hasVipFlag()) {
                    // 开通vip
                    VipHelper.Companion.openVip();
                }
            }
        });

        // A signed-in user sees the panel at once; otherwise the QR view shows without its refresh
        // overlay.
        if (AccountUtils.isLoggedIn()) {
            showUserInfo(AccountUtils.getUser());
        } else {
            qrCodeView.setVisibility(View.VISIBLE);
            qrCodeView.showRefreshView(false, null);
            qrCodeView.setQRCodeTitleText(getString(R.string.qrcode_login_text));
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Only signed-out users get a QR code. These are the same arguments onQRCodeExpired uses
        // when it asks again.
        if(!AccountUtils.isLoggedIn()) {
            requestQRCode(1, 0, 0L, 0);
        }
    }

    /**
     * Hides the QR view and fills the panel. The avatar is circle-cropped, and the default head
     * image is used while loading and on error.
     */
    private void showUserInfo(UserInfo userInfo) {
        qrCodeView.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(userInfo.getUserCover())
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.icon_default_head2)
                        .error(R.drawable.icon_default_head2))
                .into(userIcon);
        userName.setText(userInfo.getUserName());

        if(AccountUtils.hasVipFlag()) {
            // With VIP, the expiry time is formatted by JsBridge.formatDate and placed into
            // vip_time_format.
            vipState.setText(
                    String.format(getString(R.string.vip_time_format), JsBridge.formatDate(AccountUtils.getVipExpireTime())));
            vipState.setClickable(false);
        } else {
            vipState.setText(getResources().getText(R.string.vip_click_text));
            vipState.setClickable(true);
        }
    }

    @Override
    protected void onQRCodeExpired() {
        // When the code expires, a refresh overlay appears; tapping it hides the overlay and
        // requests a new code.
        qrCodeView.showRefreshView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrCodeView.showRefreshView(false, null);
                requestQRCode(1, 0, 0L, 0);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuySucceedEvent(PlayPosition event) {
        // A PlayPosition event with enabled set redraws the panel from the stored user, but only
        // when someone is signed in.
        if(event.enabled && AccountUtils.isLoggedIn()) {
            showUserInfo(AccountUtils.getUser());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events reach this screen only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
