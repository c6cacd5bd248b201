/*
 * Keeps undelivered log lines in daily OFFLINE_LOG files through FileCache and resends them.
 * Failed realtime lines are appended to offlineLog. promoteTempLogs copies the periodic temp
 * records of play and foreground/background spans into lastPlayLog and foreBackLog.
 * sendOfflineLogs queues every stored line of the three files and rewrites each file with the
 * lines that could not be queued.
 */
package com.zenrevik.analytics.event.log;

import android.text.TextUtils;

import com.zenrevik.analytics.cache.FileCache;
import com.zenrevik.analytics.utils.KWNetworkUtil;

public class OfflineLogger {

	public static void promoteTempLogs(){
		 // The temp content is appended to the real file, and the temp file itself is left in
		 // place.
		 promoteTempLog("lastPlayLogTemp", "lastPlayLog");
	     promoteTempLog("foreBackLogTemp", "foreBackLog");
	}
	
    private static void resendStoredLog(String fileTag) {

        if (KWNetworkUtil.isConnected() == false) {
            return;
        }
        
        String fileContent = FileCache.getInstance().readContent(
                "OFFLINE_LOG", fileTag);
        if (TextUtils.isEmpty(fileContent) == false) {
            StringBuilder notSendLogsBuilder = new StringBuilder(1024);
            final String[] logLines = fileContent.split("\\n");
            if (logLines != null && logLines.length > 0) {
                // The count drops by one per line, so the last line is queued with 1, which tells
                // the log thread to flush that batch's failures.
                int postLogCount = logLines.length;

                for (String line : logLines) {
                    // 发送离线日志
                    boolean sended = LogManager.getInstance().logOffline(line,
                            postLogCount, fileTag);
                    --postLogCount;

                    // 把没有发送成功的日志添加到{notSendLogsBuilder}内
                    if (sended == false) {
                        notSendLogsBuilder.append(line).append("\n");
                    }
                }
            }

            // 把没有发送成功的离线日志保存到本地，等待下次再发送
            if (notSendLogsBuilder.length() != 0) {
                notSendLogsBuilder
                        .deleteCharAt(notSendLogsBuilder.length() - 1);
            }
            fileContent = notSendLogsBuilder.toString();
            // This runs even when every line was queued, and in that case it writes an empty
            // string.
            FileCache.getInstance().replaceDaily("OFFLINE_LOG",
                    fileTag, fileContent);
        }
    }

    /**
     * Synchronized with sendOfflineLogs, so lines that the log thread failed to resend are added
     * after the resend has rewritten their file, not overwritten by it.
     */
    public synchronized static void appendLog(String message, String fileTag) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String lastfContent = FileCache.getInstance().readContent(
                "OFFLINE_LOG", fileTag);
        // Marks a realtime line as offline before storing it; a line without the 0 marker is
        // stored unchanged.
        message = message.replace("|OFFLN:0|", "|OFFLN:1|");
        String saveContent = null;
        // Lines are joined with newlines and no trailing newline, which matches the split in
        // resendStoredLog.
        if (TextUtils.isEmpty(lastfContent)) {
            saveContent = message;
        } else {
            saveContent = lastfContent + "\n" + message;
        }
        FileCache.getInstance().replaceDaily("OFFLINE_LOG",
                fileTag, saveContent);
    }

    public synchronized static void sendOfflineLogs() {
        // 离线日志
        resendStoredLog("offlineLog");
        // 上次播放
        resendStoredLog("lastPlayLog");
        // 前后台
        resendStoredLog("foreBackLog");
    }
    
    private static void promoteTempLog(String tempFileTag, String realFileTag){
    	String fileContent = FileCache.getInstance().readContent(
    			"OFFLINE_LOG", tempFileTag);
    	if (TextUtils.isEmpty(fileContent) == false) {
    		// add temp offline log to real offline log file 
    		String tempfileContent = null;
    		String lastfileContent = FileCache.getInstance().readContent(
    				"OFFLINE_LOG", realFileTag);
    		if (TextUtils.isEmpty(lastfileContent)){
    			tempfileContent = fileContent;
    		}else{
    			tempfileContent = lastfileContent + "\n" + fileContent;
    		}
    		FileCache.getInstance().replaceDaily("OFFLINE_LOG",
    				realFileTag, tempfileContent);
    	}
    }
}
