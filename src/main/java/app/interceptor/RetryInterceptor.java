/*
 * Moves requests to a fallback path once a plain request fails, using the static NetConfig.enabled
 * flag that every caller shares.
 */
package app.interceptor;

import app.net.NetConfig;
import app.net.filter.RequestHandler;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Retry Interceptor
 *
 */
public class RetryInterceptor implements Interceptor {

    //请求过滤类
    private RequestHandler fallbackHandler;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;

        // Once set, the flag stays true in this class, so each later request skips the plain
        // attempt.
        if (!NetConfig.enabled) { // 未启用fallback模式
            // 对请求进行处理
            response = chain.proceed(chain.request());

            // With no fallbackHandler, a failed response is returned as it is and the flag is left
            // unset.
            if (response != null && response.isSuccessful() || fallbackHandler == null) { // 请求成功或无fallback时直接返回Response

                return response;

            }

            // 如果response失败，则开启fallback
            NetConfig.enabled = true;

        }

        // On the fallback path, prepareRequest rewrites the request. Responses that the handler
        // judges to be auth errors have their request logged.
        if (fallbackHandler != null) { // 启用了fallback模式

            response = chain.proceed(fallbackHandler.prepareRequest(chain.request()));

            if (fallbackHandler.isAuthError(response)) {// token失效报文
                fallbackHandler.logRequest(response.request());
            }

        } else {

            response = chain.proceed(chain.request());
        }

        return response;
    }

}
