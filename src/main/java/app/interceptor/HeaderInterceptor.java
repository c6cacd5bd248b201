/*
 * Copies each header from the shared NetConfig map onto every outgoing request, replacing
 * same-named headers, and then sets Host to the URL's host.
 */
package app.interceptor;

import app.net.NetConfig;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 如果不为空则往请求头添加Header
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Map<String, String> headers = NetConfig.getInstance().getHeaders();
        // With a null or empty map the request passes through unchanged, and Host is not
        // overridden.
        if (headers != null && !headers.isEmpty()) {
            Request.Builder builder = request.newBuilder();
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                String value = headers.get(key);
                builder.header(key, value);
            }
            builder.header("Host", chain.request().url().host());
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
