/*
 * Appends a token query parameter, taken from the account's user id, to each request. When no
 * token is present, it asks the configured TokenProvider for one under a class-wide lock. A burst
 * counter limits how often the provider is asked, and if no token results, a local 444 response is
 * returned.
 */
package app.interceptor;

import android.text.TextUtils;

import app.net.AccountInfo;
import app.net.NetConfig;
import app.net.TokenProvider;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Token Interceptor
 *
 */
public class TokenInterceptor implements Interceptor {
    private final int maxBurstCount = 5;
    /**
     * burstCount and lastRequestTime are read and written only inside the TokenInterceptor.class
     * lock.
     */
    private int burstCount = 0;
    private long lastRequestTime = 0;

    private String fetchToken() {
        AccountInfo account = NetConfig.getInstance().getAccount();
        if (account != null) return account.getUserId();
        else return null;
    }

    private boolean isTokenEmpty(String token) {
        return token == null || TextUtils.isEmpty(token) || token.length() < 1;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        String tk = fetchToken();
        if (isTokenEmpty(tk)) {
            // Reading the token again inside the lock lets threads that waited use a token another
            // thread has just obtained.
            synchronized (TokenInterceptor.class) {
                tk = fetchToken();
                if (isTokenEmpty(tk)) {
                    //距上次获取token不足1秒，则计数
                    if (System.currentTimeMillis() - lastRequestTime < 1000) {
                        burstCount++;
                    } else {
                        burstCount = 0;
                    }
                    // Example: with lastRequestTime recent, six empty-token calls within one
                    // second raise burstCount to 6, which exceeds 5. That call skips the provider
                    // and resets both counters, so the next call fetches again.
                    if (burstCount > maxBurstCount) { // 超出阈值，则重置计数，本次不获取token
                        burstCount = 0;
                        lastRequestTime = 0;
                    } else {


                        TokenProvider tokenProvider = NetConfig.getInstance().getTokenProvider();
                        if (tokenProvider != null) {
                            // The time is recorded only when a provider exists. Without one,
                            // lastRequestTime stays 0 and burstCount resets on every call.
                            lastRequestTime = System.currentTimeMillis();

                            //获取临时token
                            tk = tokenProvider.getToken();
                        }
                    }
                    // Code 444 is returned without any network call, with an empty body.
                    if (isTokenEmpty(tk)) {

                        // 自动注册，且请求失败, 发送一条错误返回包: 444
                        //当 tk的值为空的时候，直接返回，不进行下一步的请求操作。
                        return new Response.Builder().
                                request(request).
                                code(444).
                                protocol(Protocol.HTTP_1_1).
                                message("自动注册及临时token获取失败").
                                body(ResponseBody.create(null, "")).
                                build();

                    }
                }
            }
        }
        //以指定键添加到URL查询字符串中。

        HttpUrl httpUrl = request.url().newBuilder().addQueryParameter("token", tk).build();
        // 将这个请求组装成一个新的请求
        request = request.newBuilder().url(httpUrl).build();
        return chain.proceed(request);
    }
}
