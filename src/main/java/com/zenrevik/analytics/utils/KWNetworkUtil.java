/*
 * Keeps the device's current connectivity in static fields, shared by every caller through one
 * receiver instance. register subscribes that instance to connectivity broadcasts once and reads
 * the state straight away. Each later broadcast reaches onReceive, which reads the state again and
 * asks OfflineLogger to send stored logs. refreshNetworkState takes the first connected network
 * and sets connected, wifi and networkName. For mobile networks it also maps the subtype through
 * subtypeTable to a type name and a generation, and callers read the result through isConnected.
 */
package com.zenrevik.analytics.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenrevik.analytics.event.log.OfflineLogger;

/**
 * 获取当前网络连接的状态，并提供注册广播更新网络状态。
 */
public class KWNetworkUtil extends BroadcastReceiver {
    // 表示单例对象，工具类使用静态对象
    private static KWNetworkUtil instance = new KWNetworkUtil();
    // 表示是否已注册监听器，避免重复注册。
    private static boolean registered = false;
    // 是否已经连接上网络, true表示已连接上网络，false表示没有连接网络。
    private static volatile boolean connected = false;
    // 表示是否为WIFI，false表示不是WIFI连接，true表示是wifi连接
    private static volatile boolean wifi = false;
    // 表示网络的类型，UNKNOWN,2G,3G,4G,WIFI
    private static volatile String networkTypeName = "UNKNOWN";
    // 表示网络代号，和networkTypeName对应。
    private static volatile int networkTypeIndex = 0;
    // 表示网络的名字，移动网络时为apn信息
    private static volatile  String networkName = "None";
    // 网络类型名称，依次为：UNKNOWN,2G,3G,4G, 顺序不能乱。
    private final static String[] networkTypeNames = new String[] { "UNKNOWN", "2G", "3G", "4G" };
    /**
     * Second column of subtypeTable; it changes only for mobile networks whose subtype lies inside
     * the table.
     */
    private static volatile int networkGeneration = 0;
    // 按subtype查询的表格。最里面的数组中的第一项是networkTypeNames中的下标，第二项存入networkGeneration。
    private static final int[][] subtypeTable = {
    {0,0}, // TYPE_UNKNOWN
            {1,2}, // TYPE_GPRS
            {1,1}, // TYPE_EDGE
            {2,2}, // TYPE_UMTS
            {1,3}, // TYPE_CDMA
            {2,3}, // TYPE_EVDO_0
            {2,3}, // TYPE_EVDO_A
            {0,0}, // TYPE_1xRTT
            {2,2}, // TYPE_HSDPA
            {0,0}, // TYPE_HSUPA
            {0,0}, // TYPE_HSPA
            {0,0}, // TYPE_IDEN
            {2,3}, // TYPE_EVDO_B
            {3,0}, // TYPE_LTE
            {0,0}, // TYPE_EHRPD
            {0,0}, // TYPE_HSPAP
    };

    /**
     * @func:  注册网络监听器，从而随时获取当前的网络状态。
     */
    public static void register(Context context) {
        // Later calls return here without refreshing; if registerReceiver threw, registered stays
        // false and the next call tries again.
        if (registered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            context.registerReceiver(instance, filter);
            registered = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the state now rather than waiting for the first broadcast, and runs even when
        // registration failed.
        refreshNetworkState(context);
    }

    /**
     *
     * @return true if connect net work, false if not
     */
    public static boolean isConnected() {
        return connected;
    }


    /**
     * 更新当前网络状态。
     * 遍历ConnectivityManager.getAllNetworkInfo返回的所有网络信息，以第一个已连接的网络作为当前网络。
     *
     * @param context
     *                Context
     */
    @SuppressWarnings("deprecation")
    public static void refreshNetworkState(Context context) {
        // 获取网络连接管理器，用于判断网络状态信息。
        ConnectivityManager cnm = (ConnectivityManager) context.
                getSystemService((Context.CONNECTIVITY_SERVICE));
        // 获取不到管理器时无法判断网络状态，直接返回。
        if (cnm == null) {
            return;
        }
        NetworkInfo[] infos = null;
        try {
            infos = cnm.getAllNetworkInfo();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // When the query fails or returns null, every field keeps its previous value.
        if(infos == null){
            return;
        }
        // Reset before the scan so both end false when no network is connected; in that case
        // networkTypeName, networkTypeIndex and networkName keep their old values.
        connected = false;
        wifi = false;
        for (NetworkInfo info : infos){
            if(info.isConnected()){
                connected = true;
                networkName = info.getTypeName();
                if(info.getType() == ConnectivityManager.TYPE_WIFI){
                    wifi = true;
                    networkTypeName = "WIFI";
                }else  if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                    int subType = info.getSubtype();
                    // Example: subtype 13 selects row {3,0}, giving index 3, networkTypeNames[3]
                    // "4G" and generation 0; subtype 20 is past the 16 rows and takes the else
                    // branch.
                    if(subType < subtypeTable.length){
                        // For mobile networks inside the table, networkName is replaced by the
                        // extra info in place of the type name.
                        networkName = info.getExtraInfo();
                        networkTypeIndex = subtypeTable[subType][0];
                        networkGeneration = subtypeTable[subType][1];
                        networkTypeName = networkTypeNames[networkTypeIndex];

                    }else{
                        // networkGeneration is left unchanged on this path.
                        networkTypeIndex = 2;
                        networkTypeName = "3G";
                    }
                }else{
                    networkTypeName = "UNKNOWN";
                }
                // Only the first connected entry counts, in the order getAllNetworkInfo returns
                // them.
                break;
            }
        }
    }

    /**
     * 监听网络状态广播，更新网络状态
     */
	@Override
	public final void onReceive(Context context, Intent intent) {
        // refresh
        refreshNetworkState(context);
        // send offline logs
        OfflineLogger.sendOfflineLogs();
	}

}
