/*
 * Stores text entries as files under cacheDir/businessName, one per key, with the file name built
 * from the key's hashCode and a time computed from now plus a given amount. Lookups list the
 * directory for names starting with that hash and matching a pattern, then take the first match.
 * Writing first deletes any matching file, so a key normally has one file. Keys with equal
 * hashCode values map to the same files. Reading does not check the time in the name.
 */
package com.zenrevik.analytics.cache;

import com.zenrevik.analytics.AnalyticsConfig;
import com.zenrevik.analytics.utils.FileUtil;
import com.zenrevik.analytics.utils.KWDate;

import java.io.File;

public final class FileCache {
    private static final FileCache INSTANCE = new FileCache();
    /**
     * Copied once when this class is initialized, so it stays null if the class loads before
     * AnalyticsConfig.init and never sees later changes.
     */
    private static final String cacheDir = AnalyticsConfig.cacheDir;

    private FileCache() {
    }

    public static FileCache getInstance() {
        return INSTANCE;
    }

    /**
     * \Q...\E quotes the hash literally, including a leading minus for a negative hashCode; the
     * rest requires a dot and digit, then "_" with a four-digit group and five two-digit groups,
     * then ".dat".
     */
    private String buildFileNamePattern(String key) {
        return "\\Q" + key.hashCode() + "\\E" + "\\.\\d.+_\\d{4}(_\\d{2}){5}+" + "\\.dat";
    }

    private String buildFilePath(String businessName, String key, int calendar_uom, int amount) {
        final KWDate now = new KWDate();
        // Moves the time forward by amount units of calendar_uom seconds before truncation.
        now.increase(calendar_uom, amount);
        // unit given in seconds; coarser units also clear every finer field
        switch (calendar_uom) {
            // Cases fall through, so a daily unit (86400) zeroes hours, minutes and seconds; any
            // unit not listed leaves the time untruncated.
            case 31536000:
                now.setMonth(0);
            case 2592000:
                now.setDate(1);
            case 86400:
                now.setHours(0);
            case 3600:
                now.setMinutes(0);
            case 60:
                now.setSeconds(0);
        }
        return new StringBuilder(cacheDir)
                .append(businessName).append(File.separator)
                .append(key.hashCode()).append(".")
                .append(now.sub(new KWDate(), 1)).append(now.toFormatString("_yyyy_MM_dd_HH_mm_ss"))
                .append(".dat").toString();
    }

    private File findFile(String businessName, String key) {
        final File[] files = FileUtil.listFiles(cacheDir + businessName,
                String.valueOf(key.hashCode()), buildFileNamePattern(key));
        // With several matches, the first in listFiles order wins.
        if (files == null || files.length <= 0) {
            return null;
        } else {
            return files[0];
        }
    }

    public String readContent(String businessName, String key) {
        final File file = findFile(businessName, key);
        if (file == null) {
            return null;
        } else {
            return FileUtil.readText(file.getPath());
        }
    }

    public void replaceContent(String businessName, int calendar_uom, int amount, String key, String content) {
        try {
            // The directory is created before the lookup and write; any exception is printed and
            // swallowed.
            FileUtil.mkdirs(cacheDir + businessName);
            final File replacedFile = findFile(businessName, key);
            // The old file is removed before the new one is written, so if writing fails the key
            // reads as absent.
            if (replacedFile != null && FileUtil.exists(replacedFile.getPath()))
                FileUtil.deleteRecursively(replacedFile.getPath());
            FileUtil.writeText(buildFilePath(businessName, key, calendar_uom, amount), content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceDaily(String businessName, String key, String content) {
        // 86400 is one day in seconds, so the name carries the start of the day seven days ahead.
        replaceContent(businessName, 86400, 7, key, content);
    }

    public void deleteFile(String businessName, String key) {
        final File file = findFile(businessName, key);
        // Nothing to delete when no file matches the key.
        if (file == null) {
            return;
        }
        if (FileUtil.exists(file.getPath()))
            FileUtil.deleteRecursively(file.getPath());
    }
}
