/*
 * Sends log lines on a dedicated looper thread. Callers enqueue a LogEntry as a message: what is 1
 * for a realtime line and 2 for a resent offline line, and arg1 counts down the lines left in an
 * offline batch. Each line is Base64-encoded and then either given to a configured reporter or
 * posted over HTTP. Lines that fail go back to OfflineLogger under the entry's tag.
 */
package com.zenrevik.analytics.event.log;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenrevik.analytics.AnalyticsConfig;
import com.zenrevik.analytics.Tracker;
import com.zenrevik.analytics.utils.Base64;
import com.zenrevik.analytics.utils.HttpUtil;

public class LogSender {

    private LogThread logThread = null;

    public LogSender() {
    }

    private static boolean writeLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return false;
        }

        // If a reporter is configured, its matches result counts as the send result. Without one,
        // any non-null HTTP response counts as sent.
        String url = AnalyticsConfig.getUploadUrl();
        String secureLine = Base64.encodeToString(line, "utf-8",
                null);
        if (AnalyticsConfig.getReporter() != null) {
            return AnalyticsConfig.getReporter().matches(url, secureLine);
        } else {
            byte[] result = HttpUtil.post(url, secureLine.getBytes());
            return result != null ? true : false;
        }
    }

    public synchronized void startThread() {
        // Synchronized, and a second call reuses the same thread object.
        if (logThread == null) {
            logThread = new LogThread();
        }

        if (logThread.isAlive() == false) {
            logThread.start();
        }
    }

    public boolean enqueueLog(String log, boolean offline) {
        return enqueueWithArg(log, offline, 0);
    }

    public boolean enqueueWithArg(String log, boolean offline, int msgArg) {
        return enqueueWithTag(log, offline, msgArg, "offlineLog");
    }

    public boolean enqueueWithTag(String log, boolean offline, int msgArg,
            String fileTag) {
        // Until the looper thread has created its handler, nothing is queued and false is
        // returned.
        if (logThread == null || logThread.getHandler() == null) {
            return false;
        }
        try {
            LogEntry entry = new LogEntry();
            entry.setMessage(log);
            entry.setTag(fileTag);
            Message msg = Message.obtain();
            // 2: offline resend, 1: realtime
            msg.what = offline ? 2
                    : 1;
            msg.obj = entry;
            msg.arg1 = msgArg;

            logThread.getHandler().sendMessage(msg);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    @SuppressLint("HandlerLeak")
    private static class LogThread extends Thread {
        private volatile Handler handler = null;
        private volatile boolean ready = false;
        /**
         * Used only on the log thread, so the failed lines of an offline batch collect here across
         * messages without locking.
         */
        private StringBuilder sb = new StringBuilder(1024);

        public LogThread() {
            setName("LogThread");
        }

        public Handler getHandler() {
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();

            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    // offline resend: unsent lines are stored once the last one arrives
                    case 2: {
                        try {
                            LogEntry log = (LogEntry) msg.obj;
                            if (writeLine(log.getMessage()) == false) {
                                sb.append(log.getMessage()).append("\n");
                            }

                            // arg1 of 1 marks the last line of a batch, so the failures are
                            // written in one append after the trailing newline is dropped.
                            // Example: three lines arrive with arg1 3, 2 and 1, and the file write
                            // happens on the third.
                            if (msg.arg1 == 1 && sb.length() != 0) {
                                sb.deleteCharAt(sb.length() - 1);
                                OfflineLogger.appendLog(sb.toString(),
                                        log.getTag());
                                sb.delete(0, sb.length());
                            }
                            if (AnalyticsConfig.debugEnabled) {
                                Log.d(Tracker.logTag, "离线日志: " + log.getTag() + " "
                                        + log.getMessage());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    // realtime
                    case 1:

                        try {
                            LogEntry log = (LogEntry) msg.obj;
                            // A failed realtime line is appended to the file named by its tag,
                            // which enqueueLog sets to offlineLog.
                            if (writeLine(log.getMessage()) == false) {
                                OfflineLogger.appendLog(log.getMessage(),
                                        log.getTag());
                            }
                            if (AnalyticsConfig.debugEnabled) {
                                Log.d(Tracker.logTag, "实时日志: " + log.getMessage());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            };

            // Set only after the handler exists, so start() can wait on it.
            ready = true;

            Looper.loop();
        }

        @Override
        synchronized public void start() {
            super.start();

            // Spins until run() has created the handler, so enqueue calls made after start()
            // returns find a handler.
            while (ready == false) {
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
