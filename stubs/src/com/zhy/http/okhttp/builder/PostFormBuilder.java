// Stand-in for the okhttputils library (com.zhy:okhttputils, not served): only the members that the
// app calls, doing the work on OkHttp 3.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POST with the parameters as a url-encoded form; a null value is left out.
 */
public class PostFormBuilder extends OkHttpRequestBuilder {

    @Override
    public Request.Builder newRequest() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return new Request.Builder().url(url).post(form.build());
    }
}
