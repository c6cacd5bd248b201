/*
 * On every response it is given, broadcasts an account-error intent with code 483 and returns that
 * response unchanged. It keeps no counter, so concurrent failures each broadcast.
 */
package app.net.interceptor;

import android.content.Intent;

import app.net.NetConfig;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能描述：用户帐号状态异常过滤
 *
 */
public class AccountStatusInterceptor implements ResponseInterceptor {

    @Override
    public Response intercept(Request originRequest, Response originResponse) {
        this.sendStatusBroadcast();
        return originResponse;
    }

    public void sendStatusBroadcast() {
        Intent intent = new Intent("dalsanex.tingshu.wear.action.account_error");
        intent.putExtra("errorcode", 483);
        NetConfig.getInstance().getApplication().sendBroadcast(intent);

    }

}
