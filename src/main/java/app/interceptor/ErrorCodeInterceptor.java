/*
 * Checks JSON responses after the network call and passes those with a non-zero status field to a
 * handler looked up by that code. intercept stores the current request in a ThreadLocal before
 * proceeding. This lets checkErrorCode, running on the same thread, hand the request to the
 * handler. Reading the body consumes it, so every path that reads it rebuilds the response with a
 * fresh body.
 */
package app.interceptor;

import android.text.TextUtils;
import android.util.Log;

import app.net.interceptor.InterceptorRegistry;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误码Interceptor
 *
 */
public class ErrorCodeInterceptor implements Interceptor {
    /***
     * 在 intercept()时设置 Request
     */
    ThreadLocal<Request> requestHolder = new ThreadLocal<>();

    /**
     * Acts only on code 200 with a content type equal, ignoring case, to
     * application/json;charset=UTF-8. Any other spelling, such as one with a space before charset,
     * returns the response untouched.
     */
    protected Response checkErrorCode(Response response) {
        Response clone = response.newBuilder().build();
        String body;
        Response newResponse = response;
        if (clone.code() == 200 && clone.body() != null
                && clone.body().contentType() != null
                && "application/json;charset=UTF-8".equalsIgnoreCase(clone.body().contentType().toString())) {
            body = "";
            try {
                body = clone.body().string();
                if (!TextUtils.isEmpty(body)) {

                    //得到协议头里的status
                    int status = new JSONObject(body).optInt("status", 0);

                    newResponse = response.newBuilder()
                            .body(ResponseBody.create(clone.body().contentType(), body))
                            .build();

                    // A missing status defaults to 0, which counts as success and returns the
                    // rebuilt response.
                    if (status != 0) { // 请求数据有错误码
                        // The handler's result replaces the response entirely; requestHolder.get()
                        // is the request that intercept stored on this thread.
                        return InterceptorRegistry.getInterceptor(status).intercept(requestHolder.get(), newResponse);
                    }
                }
            } catch (IOException io) {
                JsonObject object = new JsonObject();
                // When reading the body fails, it is replaced by a JSON object carrying status
                // -8888 and the exception message.
                object.addProperty("status", -8888);
                String msg = "ErrorCodeInterceptor.class: clone.body().string()抛io异常: " + io.getMessage();
                object.addProperty("msg", msg);
                newResponse = response.newBuilder()
                        .body(ResponseBody.create(clone.body().contentType(), object.toString()))
                        .build();
            } catch (JSONException je) {
                // 非json内容，放回已读取的body
                newResponse = response.newBuilder()
                        .body(ResponseBody.create(clone.body().contentType(), body))
                        .build();
            } catch (Exception e) {
                Log.d("ErrorCodeInterceptor", e.getMessage() + "");
            }
        }
        return newResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        requestHolder.remove();
        requestHolder.set(chain.request());
        Response result = chain.proceed(chain.request());
        return checkErrorCode(result);
    }

}
