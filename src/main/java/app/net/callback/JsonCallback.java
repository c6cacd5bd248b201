/*
 * Parses a response body as JSON into T inside the OkHttpUtils callback pipeline, using either a
 * Class or a TypeToken. Each constructor sets exactly one of the two.
 */
package app.net.callback;

import android.text.TextUtils;

import app.json.GsonHelper;

import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class JsonCallback<T> extends Callback<T> {

    private TypeToken<T> typeToken;

    private Class<T> clazz;

    public JsonCallback(TypeToken<T> typeToken) {
        this.typeToken = typeToken;
        this.clazz = null;
    }

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
        this.typeToken = null;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        // string() reads the whole body into memory, and a body can be consumed only once.
        String json = response.body().string();
        // An empty body yields null instead of a parse error.
        if (!TextUtils.isEmpty(json) && !"".equals(json)) {
            // The Class is tried first; a TypeToken keeps generic arguments such as List<Foo> that
            // a Class can't express.
            if (clazz != null) {
                return new GsonHelper().fromJson(json, clazz);
            } else if (typeToken != null) {
                return new GsonHelper().fromJson(json, typeToken.getType());
            }
        }
        return null;
    }

}
