/*
 * Holds the analytics module's process-wide configuration in static fields that init fills from a
 * Settings object and other classes read. init depends on Tracker's app context already being set,
 * since version lookup, the cache directory and the stored source all go through it.
 * resolveVersionName prefers a version already set, then a "fakever" manifest meta-data entry,
 * then the package's versionName. registerLifecycle finds the running Application through
 * reflection and attaches a foreground tracker to it.
 */
package com.zenrevik.analytics;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenrevik.analytics.lifecycle.ForegroundListener;
import com.zenrevik.analytics.lifecycle.ForegroundTracker;
import com.zenrevik.analytics.utils.DeviceInfo;
import com.zenrevik.analytics.utils.SharedPrefs;
import com.zenrevik.analytics.utils.StringMatcher;

import java.io.File;
import java.lang.reflect.Method;

public class AnalyticsConfig {
    /**
     * Ends with a separator, so callers append a business name directly.
     */
    public static String cacheDir;
    public static String appVersion;
    /**
     * Persisted in shared preferences on the first init, so later inits keep the first recorded
     * apk name.
     */
    public static String oldSourcePath;
    public static String appTag;
    public static String apkName;
    public static String productName;
    public static String channel;
    public static String buildTag;
    private static String uploadUrl;
    /**
     * Stays true until init copies the Settings value.
     */
    public static boolean debugEnabled = true;
    private static StringMatcher reporter;
    public static String deviceId;
    public static String androidId;

    static String resolveVersionName() {
        String version = appVersion;
        if (!TextUtils.isEmpty(version) && !"0.0.0.0".equals(version))
            return version;
        Context ctx = Tracker.getAppContext();
        ApplicationInfo appInfo = null;
        try {
            appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String fakeVer = null;
        if (appInfo != null && appInfo.metaData != null) {
            // Read as Object and converted with toString, so a numeric meta-data value is also
            // accepted.
            Object metaValue = appInfo.metaData.get("fakever");
            if (metaValue != null)
                fakeVer = metaValue.toString();
        }
        if (!TextUtils.isEmpty(fakeVer))
            return fakeVer;
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    static void registerLifecycle(ForegroundListener listener) {
        try {
            // Any reflection failure is printed and the lifecycle callbacks are simply not
            // registered.
            Class<?> actThread = Class.forName("android.app.ActivityThread");
            Method currentApp = actThread.getDeclaredMethod("currentApplication");
            Method currentInstance = actThread.getDeclaredMethod("currentActivityThread");
            Object thread = currentInstance.invoke(null);
            Object app = currentApp.invoke(thread);
            if (app instanceof Application) {
                Application application = (Application) app;
                ForegroundTracker tracker = new ForegroundTracker(listener);
                application.registerActivityLifecycleCallbacks(tracker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void init(Settings settings) {
        productName = settings.productName;
        channel = settings.channel;
        debugEnabled = settings.debugEnabled;
        buildTag = settings.buildTag;
        uploadUrl = settings.uploadUrl;
        reporter = settings.reporter;
        // The version must be resolved before appTag and apkName embed it; e.g. product "x",
        // version "1.2", channel "c" gives "x_ar_1.2" and "x_ar_1.2_c.apk".
        appVersion = resolveVersionName();
        appTag = productName + "_ar_" + appVersion;
        apkName = appTag + "_" + channel + ".apk";
        deviceId = DeviceInfo.getDeviceId();
        androidId = DeviceInfo.getAndroidId();
        Context context = Tracker.getAppContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so internal cache
        // storage is used instead.
        if (dir == null)
            dir = context.getCacheDir();
        cacheDir = dir.getAbsolutePath() + File.separator + "kwanalytics" + File.separator;
        String source = SharedPrefs.getString(Tracker.getAppContext(), "key_old_source");
        // Only an empty stored value is replaced, so the first apkName written here is kept.
        if (TextUtils.isEmpty(source)) {
            source = apkName;
            SharedPrefs.putString(Tracker.getAppContext(), "key_old_source", source);
        }
        oldSourcePath = source;
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static StringMatcher getReporter() {
        return reporter;
    }
}
