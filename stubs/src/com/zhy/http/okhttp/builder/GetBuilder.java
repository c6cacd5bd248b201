// Stand-in for the okhttputils library (com.zhy:okhttputils, not served): only the members that the
// app calls, doing the work on OkHttp 3.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET with the parameters appended to the url's query.
 */
public class GetBuilder extends OkHttpRequestBuilder {

    @Override
    public Request.Builder newRequest() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(builder.build()).get();
    }
}
