/*
 * Static entry point that wires the analytics module together and forwards playback events. init
 * stores the context, configures AnalyticsConfig, hooks the foreground observer, registers
 * networking and adds three listeners to one composite collector. Each tracking method and flush
 * returns at once until init has run; the playback methods also record a state string that
 * getState exposes. ForegroundObserver keeps the resumed flag in step with app visibility and
 * forwards those changes to the collector.
 */
package com.zenrevik.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenrevik.analytics.event.AppStartTracker;
import com.zenrevik.analytics.event.CompositeEventListener;
import com.zenrevik.analytics.event.ForeBackTracker;
import com.zenrevik.analytics.event.PlayTracker;
import com.zenrevik.analytics.event.log.OfflineLogger;
import com.zenrevik.analytics.utils.KWNetworkUtil;

import java.util.HashMap;

public final class Tracker {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    public static final String logTag = "com.zenrevik.analytics.c";
    /**
     * Set as the first step of init and checked by every tracking call.
     */
    private static volatile boolean initialized;
    private static boolean resumed;
    private static final CompositeEventListener collector = new CompositeEventListener();
    private static Handler mainHandler;
    /**
     * "PLAYING", "PAUSE" or "STOP" after a playback call, null before any; trackEvent and flush
     * leave it unchanged.
     */
    private static String state;

    public static void flush() {
        if (!initialized)
            return;
        AppStartTracker.logAppStart(1);
        OfflineLogger.sendOfflineLogs();
    }

    public static void trackEvent(int totalSec) {
        if (!initialized)
            return;
        collector.onPlayFinished(totalSec);
    }

    public static void trackPause(long musicId) {
        if (!initialized)
            return;
        state = "PAUSE";
        collector.onPlayPaused(musicId);
    }

    public static void trackStop(long musicId, int totalSec) {
        if (!initialized)
            return;
        state = "STOP";
        collector.onPlayStopped(musicId, totalSec);
    }

    public static void trackPlaying(long musicId, long duration, HashMap<String, String> userdata) {
        if (!initialized)
            return;
        state = "PLAYING";
        collector.onPlayStarted(musicId, duration, userdata);
    }

    /**
     * appContext must be assigned before AnalyticsConfig.init, which reads it through
     * getAppContext; calling init again adds another three listeners to the collector.
     */
    public static void init(Context ctx, Settings settings) {
        initialized = true;
        appContext = ctx;
        AnalyticsConfig.init(settings);
        AnalyticsConfig.registerLifecycle(new ForegroundObserver());
        OfflineLogger.promoteTempLogs();
        KWNetworkUtil.register(ctx);
        collector.addListener(new ForeBackTracker());
        collector.addListener(new PlayTracker());
        collector.addListener(new AppStartTracker());
        // Created last, so getMainHandler returns null until init completes.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void trackProgress(long musicId) {
        if (!initialized)
            return;
        // A resume is recorded as the same "PLAYING" state that trackPlaying sets.
        state = "PLAYING";
        collector.onPlayResumed(musicId);
    }

    public static String getState() {
        return state;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Passed to AnalyticsConfig.registerLifecycle, which wraps it in a ForegroundTracker on the
     * Application.
     */
    private static class ForegroundObserver implements com.zenrevik.analytics.lifecycle.ForegroundListener {
        @Override
        public void onForeground() {
            resumed = true;
            collector.onForeground();
            if (AnalyticsConfig.debugEnabled)
                Log.d(logTag, "onForeground");
        }

        @Override
        public void onBackground() {
            resumed = false;
            collector.onBackground();
            if (AnalyticsConfig.debugEnabled)
                Log.d(logTag, "onBackground");
        }
    }
}
