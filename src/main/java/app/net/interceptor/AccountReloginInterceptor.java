/*
 * Clears the account, resends the request, broadcasts code 481, and returns the original response,
 * not the resent one. Concurrent failures share one relogin through the counter and the class
 * lock; threads that read the counter before it moved only resend. Each resent response is closed
 * straight away and its content is discarded.
 */
package app.net.interceptor;

import android.content.Intent;

import app.net.NetConfig;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 重新登录并重发请求
 *
 */
public class AccountReloginInterceptor implements ResponseInterceptor {

    private AtomicInteger failureCount = new AtomicInteger(0);

    public void beforeRelogin() {
    }

    public void sendReloginBroadcast() {
        Intent intent = new Intent("dalsanex.tingshu.wear.action.account_error");
        intent.putExtra("errorcode", 481);
        NetConfig.getInstance().getApplication().sendBroadcast(intent);
    }

    @Override
    public Response intercept(Request request, Response originResponse) {
        // Read before locking, so a thread that waited while another relogged in sees a changed
        // count.
        int newCount = failureCount.get();
        synchronized (AccountReloginInterceptor.class) {
            if (newCount == failureCount.get()) {
                //请求重新登录
                this.beforeRelogin();
                relogin(request, originResponse, originResponse);

                // The broadcast is sent whether or not the resend succeeded.
                this.sendReloginBroadcast();

            } else {
                //第一个请求重新登录成功后，其它请求再发一次
                this.executeRequest(request);
            }
        }

        return originResponse;
    }

    private void relogin(Request request, Response originResponse, Response response) {
        NetConfig.getInstance().getAccount().clearAccount();
        try {
            response = OkHttpUtils.getInstance()
                    .getRequestOkHttpClient(request).newCall(request).execute();
            response.close();
        } catch (IOException ignore) {
            //do nothing
        } finally {
            // Increments unless the original response carried 481. The resent response's code is
            // not consulted, and a resend that threw still counts.
            if (response != null && originResponse.code() != 481) {
                failureCount.incrementAndGet();
            }
        }
    }

    /**
     * The result is closed unread and IOException is swallowed, so the caller still gets the
     * original response.
     */
    private void executeRequest(Request request) {
        try {
            Call call = OkHttpUtils.getInstance()
                    .getRequestOkHttpClient(request).newCall(request);
            call.execute().close();

        } catch (IOException ignore) {
            //do nothing
        }
    }
}
