/*
 * Turns a full URL and optional query parameters into an encoded path by building a throwaway
 * OkHttp GET request and reading its parsed URL. The encoded query is appended only when
 * parameters are given.
 */
package dalsanex.tingshu.wear.server;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.TreeMap;

import okhttp3.Request;

/**
 * 取请求路径
 */
public class RequestPaths {

    public static String buildPath(String url) {
        return buildPathWithParams(url, null);
    }

    public static String buildPathWithParams(String url, TreeMap<String, String> params) {

        GetBuilder getBuilder = (GetBuilder) OkHttpUtils.get().url(url);
        getBuilder.params(params);

        Request request = getBuilder.build().generateRequest();

        // For example, a URL ending in /a/b.action with {x=1} yields /a/b.action?x=1. With null or
        // empty params, scheme and host are dropped and only /a/b.action is returned.
        if (null != params && !params.isEmpty()) {
            return request.url().encodedPath() + "?" + request.url().encodedQuery();
        } else {
            return request.url().encodedPath();
        }
    }
}
