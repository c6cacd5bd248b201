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
        Map<String, String> extra = NetConfig.getInstance().getHeaders();
        // Headers are added only when the config supplies some, and then a Host header taken from
        // the request URL is added too.
        if (extra != null && !extra.isEmpty()) {
            Request.Builder builder = request.newBuilder();
            Set<String> keys = extra.keySet();
            for (String key : keys) {
                String v = extra.get(key);
                builder.header(key, v);
            }
            builder.header("Host", chain.request().url().host());
            request = builder.build();
        }
        Response response = chain.proceed(request);
        return response;
    }
}
