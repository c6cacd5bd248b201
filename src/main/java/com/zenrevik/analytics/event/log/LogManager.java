/*
 * Builds pipe-separated log lines wrapped in angle brackets and routes them. Realtime lines go to
 * the LogSender queue when the network is connected and are appended to the offlineLog file when
 * it is not. Stored offline lines are requeued only when connected. The single instance is created
 * when the class loads, and its constructor starts the sender thread.
 */
package com.zenrevik.analytics.event.log;

import android.os.Build;
import android.text.TextUtils;

import com.zenrevik.analytics.AnalyticsConfig;
import com.zenrevik.analytics.utils.KWNetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogManager {
    private static LogManager instance = new LogManager();
    private LogSender sender;

    /**
     * SimpleDateFormat is not thread-safe, so it and the shared Date are used only under the lock
     * on currentDate.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss.SSS Z", Locale.CHINA);
    private final Date currentDate = new Date();

    private LogManager() {
        sender = new LogSender();
        sender.startThread();
    }

    public static LogManager getInstance() {
        return instance;
    }

    public StringBuilder buildLogLine(String action, String extra,
            boolean offLn) {

        if (TextUtils.isEmpty(action)) {
            return null;
        }

        if (extra == null) {
            extra = "";
        }

        String curDateAndTime;
        synchronized (currentDate) {
            currentDate.setTime(System.currentTimeMillis());
            curDateAndTime = timeFormat.format(currentDate);
        }
        StringBuilder log = new StringBuilder(4096);
        log.append("2%09").append("<"); // 日志开始
        log.append("SRC:").append(AnalyticsConfig.appTag);
        log.append("|ACT:").append(action);
        log.append("|PROD:").append(AnalyticsConfig.productName);
        log.append("|VER:").append(AnalyticsConfig.appVersion);
        log.append("|PLAT:").append("ar");
        log.append("|FROM:").append(AnalyticsConfig.apkName);
        log.append("|OLDFROM:").append(AnalyticsConfig.oldSourcePath);

        log.append("|{");
        log.append(AnalyticsConfig.apkName);
        log.append("}");

        log.append("|DEVID:").append(AnalyticsConfig.deviceId);
        log.append("|ANDROID_ID:").append(AnalyticsConfig.androidId);
        log.append("|IMEI:").append(AnalyticsConfig.deviceId);
        log.append("|DEV:").append(Build.MANUFACTURER).append(" ").append(
                Build.MODEL);
        log.append(" ").append(Build.DEVICE);
        log.append("|OSV:").append(Build.VERSION.RELEASE);
        log.append("|CT:").append(curDateAndTime);
        // OFFLN is 0 for realtime lines and 1 for temp records. OfflineLogger.appendLog rewrites 0
        // to 1 when it stores a failed realtime line.
        log.append("|OFFLN:").append(offLn ? 1 : 0);
        if (TextUtils.isEmpty(extra) == false) {
            // Newlines in the extra become @ so that one event stays on one line, because stored
            // files are split on newlines.
            log.append("|").append(extra.replace("\n", "@"));
        }
        log.append("|DBG:").append(AnalyticsConfig.debugEnabled ? 1 : 0);
        log.append("|OAID:").append(AnalyticsConfig.buildTag);
        // 日志结束
        log.append(">");

        return log;
    }

    public boolean logOffline(String logMsg, int totalCount, String fileTag) {
        if (KWNetworkUtil.isConnected() == false) {
            // When disconnected, nothing is queued and false is returned, so the caller keeps the
            // line stored.
            return false;
        }
        // totalCount travels as the message argument, and the log thread flushes the batch's
        // failures when this count reaches 1.
        return sender.enqueueWithTag(logMsg, true, totalCount, fileTag);
    }

    public boolean logRealtime(String action, String extra) {
        if (TextUtils.isEmpty(action)) {
            throw new IllegalArgumentException("[logRealMsg] bad params");
        }
        if (extra == null) {
            extra = "";
        }
        if (sender == null) {
            throw new NullPointerException(
                    "[logRealMsg] log sender has not been prepared");
        }
        StringBuilder logContent = buildLogLine(action, extra, false);
        if (logContent == null) {
            return false;
        }
        String rLog = logContent.toString();
        if (KWNetworkUtil.isConnected()) {
            return sender.enqueueLog(rLog, false);
        } else {
            OfflineLogger.appendLog(rLog, "offlineLog");
            // Returns false even though the line was kept on disk; true means only that the line
            // was queued.
            return false;
        }
    }
}
