/*
 * Serves JSON responses from a cache store, from the network, or from the store again when the
 * network fails. The choice depends on hex flags in cacheMode. Flag 0x1 tries the store before any
 * network call. A 200 network body is read once, and with 0x100 it is written back to the store
 * when its JSON status is 0. The body is then rebuilt so the caller can still read it. With 0x10,
 * an exception or a non-200 code is replaced by a synthetic 200 response built from the store.
 */
package app.interceptor;

import android.text.TextUtils;

import app.net.SessionHolder;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存Interceptor
 *
 */
public class CacheInterceptor implements Interceptor {
    /**
     * 缓存模式
     */
    private int cacheMode;

    /**
     * 缓存实现接口
     */
    private SessionHolder cacheProcessor;

    /***
     *
     * @param cacheMode 缓存模式
     * @param cacheProcessor 缓存的实现类
     */
    public CacheInterceptor(int cacheMode, SessionHolder cacheProcessor) {
        // The field starts at 0, so OR-ing leaves it equal to cacheMode. Flags are whole hex
        // digits: for example 0x101 turns on cache-first reading (0x1) and write-back (0x100).
        this.cacheMode |= cacheMode;
        this.cacheProcessor = cacheProcessor;
        // Throws when no store is given, so intercept can call cacheProcessor without checking it.
        if (cacheProcessor == null) throw new RuntimeException("cacheProcessor not be null");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response result = null;
        Request request = chain.request();

        // 读缓存接口数据优先从缓存中读取
        String cacheData = null;
        if ((cacheMode & 0x1) == 0x1) { // 优先读缓存
            cacheData = cacheProcessor.getSession(false);
        }
        // A non-empty cached string ends the call here: no network request is made, and a
        // synthetic 200 HTTP/1.1 response carries the text.
        if (!TextUtils.isEmpty(cacheData)) {
            ResponseBody responseBody = ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), cacheData);
            result = new Response.Builder().request(request).code(200).message("OK").protocol(Protocol.HTTP_1_1).body(responseBody).build();
        } else {
            IOException tryException = null;
            ResponseBody responseBody = null;
            String body = null;
            try {
                result = chain.proceed(request);
                ResponseBody temp = result.newBuilder().build().body();
                if (temp != null) {
                    responseBody = temp;
                }
            } catch (IOException e) {
                tryException = e;
            }
            // When proceed threw, responseBody and result stay null, so this branch only handles a
            // completed response with code 200.
            if (responseBody != null && result.code() == 200) {
                MediaType contentType = responseBody.contentType();
                try {
                    // string() consumes the body, which is why a new ResponseBody is built from
                    // the text further down.
                    body = result.body().string();
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }

                if (!TextUtils.isEmpty(body) && !"".equals(body) && (cacheMode & 0x100) == 0x100) { // 服务端返回数据成功,自动更新到缓存
                    try {
                        // 请求及数据的校验
                        int status = new JSONObject(body).optInt("status");
                        // optInt gives 0 when status is absent, so a JSON body without a status
                        // field is stored too; text that is not JSON throws and is not stored.
                        if (status == 0) {
                            cacheProcessor.setSession(body);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    if ((cacheMode & 0x1000) == 0x1000) { // 缓存更新后自动读取新缓存
                        body = cacheProcessor.getSession(false);
                    } else if ((cacheMode & 0x10000) == 0x10000) {
                        body = cacheProcessor.getSession(true);
                    }
                } else if (TextUtils.isEmpty(body) && (cacheMode & 0x10) == 0x10) { // 服务端返回数据失败,读缓存
                    body = cacheProcessor.getSession(true);
                }
                // body is null if string() threw or the store returned null; turning it into an
                // empty string keeps ResponseBody.create working.
                body = body == null ? "" : body;
                responseBody = ResponseBody.create(contentType, body);
                Headers headers = result.headers().newBuilder().build();
                result = result.newBuilder().headers(headers).body(responseBody).build();
            } else if ((cacheMode & 0x10) == 0x10) {
                // 发生异常或者服务端返回code不为200时读缓存
                String cacheBody = cacheProcessor.getSession(true);
                if (!TextUtils.isEmpty(cacheBody)) {
                    // The failed network response is closed before the cached one replaces it.
                    if (result != null) {
                        result.close();
                    }
                    ResponseBody cacheResponseBody = ResponseBody.create(MediaType.parse("application/json; charset=utf-8"),
                            cacheBody);
                    result = new Response.Builder().request(request).code(200).message("OK").protocol(Protocol.HTTP_1_1).body(cacheResponseBody).build();
                }
            }
            // When no response could be produced, the original network IOException is thrown in
            // preference to the generic one.
            if (result == null && tryException != null) {
                throw tryException;
            } else if (result == null) {
                throw new IOException("访问服务器失败,页没有获取到缓存");
            }
        }
        return result;
    }
}
