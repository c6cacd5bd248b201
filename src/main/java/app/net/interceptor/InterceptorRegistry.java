/*
 * Maps server error codes to response interceptors in one static table. An unregistered code gets
 * a pass-through that returns the response unchanged, so lookups never yield null.
 */
package app.net.interceptor;

import android.support.v4.util.ArrayMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器响应错误码统一拦截处理
 */
public class InterceptorRegistry {

    private static ArrayMap<Integer, ResponseInterceptor> interceptors = new ArrayMap<>();
    private static final ResponseInterceptor PASS_THROUGH = new ResponseInterceptor() {
        @Override
        public Response intercept(Request request, Response originResponse) {
            return originResponse;
        }
    };

    public static ResponseInterceptor getInterceptor(int errorCode) {
        ResponseInterceptor interceptor = interceptors.get(errorCode);
        if (interceptor == null) {
            interceptor = PASS_THROUGH;
        }
        return interceptor;
    }

    public static class RegistryBuilder {

        /**
         * Writes into the shared static map, so registrations outlive the builder. A null
         * interceptor is ignored, and registering a code again replaces the earlier entry.
         */
        public RegistryBuilder register(int errorCode, ResponseInterceptor interceptor) {
            if (interceptor != null) {
                interceptors.put(errorCode, interceptor);
            }
            return this;
        }
    }
}
