/*
 * Holds the application, process name and receiver map that the simple player classes read through
 * getInstance. init replaces the held instance on every call. Before the first call getInstance
 * returns null, and callers dereference it directly, so init must come first.
 */
package dalsanex.tingshu.mediaplayer.simplenew;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

public class PlayerContext {
    private static PlayerContext instance;

    private Application application;
    private String processName;

    private Map<BroadcastReceiver, IntentFilter> receivers;

    /**
     * Sets what the simple player reads: the application, the process name (its user agent) and
     * the receivers it registers while it runs.
     */
    public static void init(Application application, String processName,
                            Map<BroadcastReceiver, IntentFilter> receivers) {
        PlayerContext context = new PlayerContext();
        context.application = application;
        context.processName = processName;
        context.receivers = receivers;
        instance = context;
    }

    public static PlayerContext getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public Map<BroadcastReceiver, IntentFilter> getReceivers() {
        // Each call returns a new map, so a caller that clears its copy, as
        // SimplePlayerBinder.release does, leaves the stored map intact; a null map from init
        // makes putAll throw.
        Map<BroadcastReceiver, IntentFilter> newMap = new HashMap<>();
        // 返回副本
        newMap.putAll(receivers);
        return newMap;
    }

    public String getProcessName() {
        return processName;
    }
}
