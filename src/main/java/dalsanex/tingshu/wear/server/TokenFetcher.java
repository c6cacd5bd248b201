/*
 * Obtains an account token by posting the device's two phone ids to the auto-register endpoint.
 * The request URL is signed, sent through a trimmed copy of the shared OkHttp client, and the
 * token found in the JSON reply is saved. getInstance hands out one lazily created instance.
 * getToken runs the call synchronously on the calling thread. It returns the empty string on any
 * network, status or parse failure, so callers test for emptiness instead of catching exceptions.
 */
package dalsanex.tingshu.wear.server;

import app.net.NetConfig;
import app.net.TokenProvider;
import app.interceptor.HeaderInterceptor;
import app.interceptor.RetryInterceptor;
import app.interceptor.SignInterceptor;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.DeviceUtils;
import dalsanex.tingshu.wear.utils.StringUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取Token
 */

public class TokenFetcher implements TokenProvider {
    private static TokenFetcher instance;

    /**
     * The instance is created under the class lock only when the unlocked check finds none, so
     * later calls skip locking.
     */
    public static TokenFetcher getInstance() {
        if(instance == null) {
            synchronized (TokenFetcher.class) {
                if(instance == null) {
                    instance = new TokenFetcher();
                }
            }
        }
        return instance;
    }

    @Override
    public String getToken() {
        // 向服务器请求自动注册
        Request request = OkHttpUtils.post()
                .url("https://api.example/yyting/usercenter/AutoRegister.action")
                .addParams("regid", DeviceUtils.getPhoneIds(MainApplication.getInstance())[0])
                .addParams("regmei", DeviceUtils.getPhoneIds(MainApplication.getInstance())[1])
                .build().generateRequest();

        // 签名参数
        String sig = NetConfig.getInstance().getAccount().getSignature(request.url());
        // The signature is computed on the URL before sc exists and is then added as the sc query
        // parameter, so sc is not part of what it signs.
        HttpUrl newUrl = request.url().newBuilder().addQueryParameter("sc", sig).build();
        // OkHttp Request objects are immutable, so a new one is built; newBuilder carries the
        // method, headers and body over.
        request = request.newBuilder().url(newUrl).build();

        // try-with-resources closes the response. A null from executeWithInterceptors is not
        // closed and falls through to the empty result.
        try (Response response = executeWithInterceptors(request)) {
            // Only HTTP 200 with a body is read; any other status returns "".
            if (response != null && response.code() == 200 &&
                    response.body() != null) {
                // body().string() reads the whole body at once and can be called only once per
                // response.
                String json = response.body().string();
                if (!StringUtils.isEmpty(json)) {
                    return extractToken(json);
                }
            }
        } catch (IOException e) {
            // Network failures are printed and the method falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    private String extractToken(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String token = object.optString("token", "");
            // A missing or empty token returns "" and nothing is saved.
            if (token == null || token.equals("")) {
                return "";
            }

            // 保存token
            AccountUtils.saveToken(token);
            return token;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a client from the shared one that keeps only header, logger, retry and sign
     * interceptors, and the one that points requests at the api.server setting.
     */
    private Response executeWithInterceptors(Request request) {
        try {
            OkHttpClient.Builder builder = OkHttpUtils.getInstance().getOkHttpClient().newBuilder();
            List<Interceptor> list = builder.interceptors();
            for (int i = 0; i < list.size(); ++i) {
                Interceptor interceptor = list.get(i);
                if (interceptor instanceof HeaderInterceptor
                        || interceptor instanceof LoggerInterceptor
                        || interceptor instanceof RetryInterceptor
                        || interceptor instanceof SignInterceptor
                        || interceptor instanceof MainApplication.ApiServerInterceptor) {
                    continue;
                }
                // Removing at i and then decrementing i stops the loop from skipping the element
                // that shifts into slot i. For example, in [A, X, B] with X not kept, i=1 removes
                // X, and the next pass checks B at index 1.
                list.remove(i--);
            }
            // builder.interceptors() is the builder's own modifiable list, so the removals shape
            // only this new client while the shared client keeps its full chain.
            OkHttpClient client = builder.build();
            // execute() blocks until the reply arrives; any exception is printed and null is
            // returned.
            return client.newCall(request).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
