// Stand-in for the okhttputils library (com.zhy:okhttputils, not served): only the members that the
// app calls, doing the work on OkHttp 3.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request and the interceptors added for it alone, which run ahead of the shared ones.
 */
public class RequestCall {
    private final OkHttpRequestBuilder builder;
    private final List<Interceptor> interceptors = new ArrayList<>();

    public RequestCall(OkHttpRequestBuilder builder) {
        this.builder = builder;
    }

    public RequestCall addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    /** The request carries this call as its tag, so that a resend finds the same interceptors. */
    public Request generateRequest() {
        return builder.newRequest().tag(RequestCall.class, this).build();
    }

    public OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder client = OkHttpUtils.getInstance().getOkHttpClient().newBuilder();
        client.interceptors().addAll(0, interceptors);
        return client.build();
    }

    /** Blocking; the body of a successful answer, else null. */
    public String execute() {
        // The library's execute() returns the Response and throws IOException; here the body is
        // read and failure gives null.
        try (Response response = getOkHttpClient().newCall(generateRequest()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Asynchronous; an answer other than 2xx, or a parse failure, reaches onError. */
    public <T> void execute(final Callback<T> callback) {
        getOkHttpClient().newCall(generateRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The library passes the builder's id; here it is always 0.
                deliver(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code " + response.code());
                    }
                    T result = callback.parseNetworkResponse(response, 0);
                    deliver(() -> callback.onResponse(result, 0));
                } catch (Exception e) {
                    deliver(() -> callback.onError(call, e, 0));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
