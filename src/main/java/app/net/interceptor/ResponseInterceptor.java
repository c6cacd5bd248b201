/*
 * Handles a request's error response and returns the response to deliver.
 */
package app.net.interceptor;

import okhttp3.Request;
import okhttp3.Response;

public interface ResponseInterceptor {

    Response intercept(Request request, Response originResponse);

}
