/*
 * Broadcasts an account-error intent carrying code 405 and passes the response through unchanged.
 * Callers that read the counter before any of them enters the lock share one broadcast; a caller
 * whose read comes after that increment broadcasts again.
 */
package app.net.interceptor;

import android.content.Intent;

import app.net.NetConfig;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 统一过滤用户被踢错误码 405
 *
 */
public class AccountErrorInterceptor implements ResponseInterceptor {

    private AtomicInteger failureCount = new AtomicInteger(0);

    public void sendErrorBroadcast() {
        Intent intent = new Intent("dalsanex.tingshu.wear.action.account_error");
        intent.putExtra("errorcode", 405);
        NetConfig.getInstance().getApplication().sendBroadcast(intent);
    }

    @Override
    public Response intercept(Request originRequest, Response originResponse) {
        int newCount = failureCount.get();
        // Shares AccountRefreshInterceptor's class lock, so this waits behind any refresh in
        // progress.
        synchronized (AccountRefreshInterceptor.class) {
            if (newCount == failureCount.get()) {
                failureCount.incrementAndGet();
                this.sendErrorBroadcast();
            }
        }
        return originResponse;
    }
}
