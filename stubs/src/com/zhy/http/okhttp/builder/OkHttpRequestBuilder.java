// Stand-in for the okhttputils library (com.zhy:okhttputils, not served): only the members that the
// app calls, doing the work on OkHttp 3.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * A request's url and parameters; the subclasses put the parameters in the query or in a form.
 */
public abstract class OkHttpRequestBuilder {
    protected String url;
    protected Map<String, String> params = new LinkedHashMap<>();

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder params(Map<String, String> params) {
        this.params = new LinkedHashMap<>();
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public OkHttpRequestBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    public abstract Request.Builder newRequest();
}
