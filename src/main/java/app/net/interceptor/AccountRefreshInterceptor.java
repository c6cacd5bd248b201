/*
 * Handles a failed response by clearing the account, resending the request once and returning the
 * new response. The counter and the class lock let concurrent failures share one refresh. The
 * first thread into the lock refreshes, and threads that read the counter before that refresh
 * finished only resend. If the token differs before and after the refresh, code 482 is broadcast.
 */
package app.net.interceptor;

import android.content.Intent;

import app.net.AccountInfo;
import app.net.NetConfig;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class AccountRefreshInterceptor implements ResponseInterceptor {

    private AtomicInteger failureCount = new AtomicInteger(0);

    /**
     * These empty hooks run inside the lock just before and after the refresh; subclasses can
     * override them.
     */
    public void beforeRefresh() {
    }

    public void afterRefresh() {
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent("dalsanex.tingshu.wear.action.account_error");
        intent.putExtra("errorcode", 482);
        NetConfig.getInstance().getApplication().sendBroadcast(intent);

    }

    @Override
    public Response intercept(final Request originRequest, Response originResponse) {
        Response response = null;
        AccountInfo account = NetConfig.getInstance().getAccount();
        // Read before locking: if another thread refreshed while this one waited, the count has
        // moved and this thread only resends.
        int newCount = failureCount.get();
        synchronized (AccountRefreshInterceptor.class) {
            // 尝试刷新帐户相关的字段
            if (newCount == failureCount.get()) {
                this.beforeRefresh();
                response = retryWithAccount(originRequest, account, originResponse);
                this.afterRefresh();
            } else {
                // 第一个请求刷新后，其它的请求需要再发一次
                response = retryRequest(originRequest, originResponse);
            }
        }
        return response;
    }

    private Response retryWithAccount(Request originRequest, AccountInfo account, Response originResponse) {
        Response response = originResponse;
        // Captured before clearAccount() so it can be compared with the token obtained after the
        // resend.
        String originRefreshToken = account.getToken(true);
        account.clearAccount();
        try {
            response = executeRequest(originRequest);
            if (isAccountChanged(originRefreshToken, account.getToken(false))) {
                this.sendRefreshBroadcast();
            }
        } catch (IOException ignore) {
            // do nothing
        } finally {
            // Counts a completed refresh unless the response still carries 482. If the resend
            // threw, the original response is checked instead. While the counter stays put, the
            // next failing thread refreshes again.
            if (response != null && response.code() != 482)
                failureCount.incrementAndGet();
        }
        return response;
    }

    private boolean isAccountChanged(String originRefreshToken, String newRefreshToken) {
        // True only when a non-blank original token other than "null" differs from the new one.
        // For example, "abc" then "abd" is a change, while an empty original never is.
        return originRefreshToken != null
                && !"".equals(originRefreshToken.trim())
                && !"null".equals(originRefreshToken.trim())
                && !originRefreshToken.equals(newRefreshToken);
    }

    private Response retryRequest(Request originRequest, Response originResponse) {
        Response response = originResponse;
        try {
            response = executeRequest(originRequest);
        } catch (IOException ignore) {
            // do nothing
        }
        return response;
    }

    private Response executeRequest(Request originRequest) throws IOException {
        // Runs synchronously on the calling thread, which still holds the class lock, on the
        // client OkHttpUtils picks for this request.
        Call call = OkHttpUtils.getInstance()
                .getRequestOkHttpClient(originRequest).newCall(originRequest);
        return call.execute();
    }
}
