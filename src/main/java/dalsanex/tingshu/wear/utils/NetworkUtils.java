/*
 * Static helpers that answer network questions through the ConnectivityManager service. Each call
 * looks the service up again and treats a missing service like a missing network, returning null,
 * false or -1 instead of throwing. isWifiConnected asks about the Wi-Fi type whether or not it is
 * the active network. isNetworkAvailable and getNetworkType ask only about the active network.
 */
package dalsanex.tingshu.wear.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    /**
     * The state of the network of the given ConnectivityManager type, or null.
     */
    public static NetworkInfo getNetworkInfo(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getNetworkInfo(type) : null;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
        // A null answer, for no Wi-Fi or no service, gives false.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Needs both connected and available; with no active network the result is false.
        return info != null && info.isConnected() && info.isAvailable();
    }

    /**
     * The ConnectivityManager type of the active network, -1 without one.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null ? info.getType() : -1;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
