package app.net;

import okhttp3.HttpUrl;

public interface AccountInfo {

    String getSignature(HttpUrl url);

    String getToken(boolean forceRefreshing);

    String getUserId();

    String getUsername();

    String getRefreshToken();

    void clearAccount();

    int getLoginState();
}
