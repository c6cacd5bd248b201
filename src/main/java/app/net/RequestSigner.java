/*
 * Signs a URL by hashing its path, then its query (sorted by parameter name and percent-decoded),
 * then a fixed salt, into lowercase hex MD5. Sorting makes the signature independent of the order
 * in which parameters were added.
 */
package app.net;

import android.net.Uri;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.HttpUrl;

public class RequestSigner {
    // 加密盐值
    private static final String ENCRYPT_SALT = "YOUR_SIGN_SALT";

    public static String sign(HttpUrl httpUrl) {
        String path;
        StringBuilder builder;
        if (httpUrl.querySize() > 0) {
            httpUrl = sortQuery(httpUrl);
            path = httpUrl.uri().getPath();
            // For example, /a?b=2&a=1 becomes the signing string /a?a=1&b=2 followed by the salt.
            path += "?" + Uri.decode(httpUrl.uri().getRawQuery());
            builder = new StringBuilder();
        } else {
            path = httpUrl.uri().getPath();
            builder = new StringBuilder();
        }
        builder.append(path);
        builder.append(ENCRYPT_SALT);
        return Md5Utils.md5Hex(builder.toString());
    }

    /**
     * queryParameter returns only the first value for a name, so repeated names such as a=1&a=2
     * collapse to a=1. TreeMap puts names in natural String order.
     */
    private static HttpUrl sortQuery(HttpUrl httpUrl) {
        Set<String> queryName = httpUrl.queryParameterNames();
        TreeMap<String, String> queryMap = new TreeMap<>();

        Iterator<String> nameIterator = queryName.iterator();
        HttpUrl.Builder builder = httpUrl.newBuilder();

        while (nameIterator.hasNext()) {
            String key = nameIterator.next();
            builder.removeAllQueryParameters(key);
            String value = httpUrl.queryParameter(key);
            queryMap.put(key, value);
        }

        Set<String> keys = queryMap.keySet();
        for (String key : keys) {
            builder.addQueryParameter(key, queryMap.get(key));
        }
        return builder.build();
    }
}
