/*
 * Hooks to prepare and log requests and to detect authentication-failure responses.
 */
package app.net.filter;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能描述：请求处理
 *
 */
public interface RequestHandler {

    Request prepareRequest(Request request);

    void logRequest(Request request);

    boolean isAuthError(Response response);
}
