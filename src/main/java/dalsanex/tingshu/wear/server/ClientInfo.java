/*
 * Supplies the network layer, through the AccountInfo interface, with the values each request
 * needs: account strings, the request signature, device id, network type and sequence number. Each
 * method delegates to one static helper, and the class keeps no fields of its own.
 */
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
     * AccountInfo adapter; getUserId, getToken and clearAccount reach a different source than
     * their names suggest, so callers rely on the mapping shown here.
     */
    @Override
    public String getUserId() {
        return AccountUtils.getToken();
    }

    @Override
    public String getSignature(HttpUrl httpUrl) {
        // The whole HttpUrl is handed to RequestSigner.sign, and its result is returned unchanged.
        return RequestSigner.sign(httpUrl);
    }

    @Override
    public String getToken(boolean refresh) {
        // The refresh flag is not read; the stored account string is returned either way.
        return AccountUtils.getAccount();
    }

    @Override
    public void clearAccount() {
        AccountUtils.clearToken();
    }

    @Override
    public String getPhoneId() {
        return DeviceUtils.getPhoneId(MainApplication.getInstance());
    }

    @Override
    public String getNetworkType() {
        // The int network type is turned into its decimal string. The context comes from
        // NetConfig's application, while getPhoneId uses MainApplication.
        return String.valueOf(NetworkUtils.getNetworkType(NetConfig.getInstance().getApplication()));
    }

    @Override
    public int nextSequence() {
        // Each call takes the next number from the SequenceGenerator.getInstance() counter.
        return SequenceGenerator.getInstance().nextSequence();
    }
}
