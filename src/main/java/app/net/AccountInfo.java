/*
 * Supplies the current account's credentials and request metadata; NetConfig's builder installs an
 * implementation.
 */
package app.net;

import okhttp3.HttpUrl;

public interface AccountInfo {

    String getSignature(HttpUrl url);

    String getToken(boolean forceRefreshing);

    String getUserId();

    String getNetworkType();

    String getPhoneId();

    void clearAccount();

    int nextSequence();
}
