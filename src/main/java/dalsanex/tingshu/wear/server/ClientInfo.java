package dalsanex.tingshu.wear.server;

import app.net.AccountInfo;
import app.net.NetConfig;
import app.net.RequestSigner;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.DeviceUtils;
import dalsanex.tingshu.wear.utils.NetworkUtils;
import dalsanex.tingshu.wear.utils.SequenceGenerator;

import okhttp3.HttpUrl;

/**
 * 提供网络请求所需的账号与设备参数
 */

public class ClientInfo implements AccountInfo {
    /**
     * AccountInfo adapter; each getter returns a value from a different source than its name
     * suggests, so callers rely on the mapping shown here.
     */
    @Override
    public String getUserId() {
        return AccountUtils.getToken();
    }

    @Override
    public String getSignature(HttpUrl httpUrl) {
        return RequestSigner.sign(httpUrl);
    }

    @Override
    public String getToken(boolean refresh) {
        return AccountUtils.getAccount();
    }

    @Override
    public void clearAccount() {
        AccountUtils.clearToken();
    }

    @Override
    public String getRefreshToken() {
        return DeviceUtils.getPhoneId(MainApplication.getInstance());
    }

    @Override
    public String getUsername() {
        // Network type is converted to its decimal string form.
        return String.valueOf(NetworkUtils.getNetworkType(NetConfig.getInstance().getApplication()));
    }

    @Override
    public int getLoginState() {
        // Each call advances the shared sequence, so repeated calls return different values.
        return SequenceGenerator.getInstance().nextSequence();
    }
}
