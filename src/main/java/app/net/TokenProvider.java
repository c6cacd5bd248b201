/*
 * Single-method source of a token string, held by NetConfig.
 */
package app.net;

public interface TokenProvider {

    String getToken();
}
