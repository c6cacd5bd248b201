/*
 * Builds the client identification string for network requests as eight slash-separated fields.
 * They are: OS name joined to its release, app tag, manufacturer, model, channel, fixed version
 * code, platform type and version name. Most fields have their slashes stripped so they add no
 * extra separators. Release, manufacturer and model fall back to "unknown" when they hold control
 * or non-ASCII characters. An example result is
 * Android13/yyting_watch/Maker/Model/ch/256/plat/2.1.4.
 */
package dalsanex.tingshu.wear.server;

import android.content.Context;
import android.os.Build;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.utils.DeviceUtils;
import dalsanex.tingshu.wear.utils.PreferenceHelper;
import dalsanex.tingshu.wear.utils.StringUtils;

/**
 * 用户标识, 用于网络请求标识客户端
 */

public class UserAgent {

    public static String buildUserAgent(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(sanitize("Android"));
        // The release is appended with no separator after "Android", so both make up the first
        // field.
        String version = sanitize(Build.VERSION.RELEASE);
        if (hasControlChars(version)) {
            version = "unknown";
        }
        builder.append(version).append("/").append(sanitize("yyting_watch"))
                .append("/");
        String manufacturer = sanitize(Build.MANUFACTURER);
        if (hasControlChars(manufacturer)) {
            manufacturer = "unknown";
        }
        // Trimming happens after the control-character check, so spaces (code 32) pass the check
        // and are only removed here.
        if (!StringUtils.isEmpty(manufacturer)) {
            manufacturer = manufacturer.trim();
        }
        builder.append(manufacturer).append("/");
        String deviceName = sanitize(Build.MODEL);
        if (hasControlChars(deviceName)) {
            deviceName = "unknown";
        }
        if (!StringUtils.isEmpty(deviceName)) {
            deviceName = deviceName.trim();
        }
        builder.append(deviceName).append("/");
        // The channel is appended without sanitize, so a missing preference writes the text null
        // and any slash in it stays.
        String channel = PreferenceHelper.getInstance(MainApplication.getInstance()).getString("ww_wwcr", null);
        builder.append(channel).append("/");
        String versionCode = sanitize(String.valueOf(256));
        builder.append(versionCode).append("/");
        String platform = DeviceUtils.getPlatformType(context);
        platform = sanitize(platform);
        builder.append(platform).append("/");
        String versionName = sanitize(("2.1.4"));
        builder.append(versionName);
        return builder.toString();
    }

    /**
     * Null becomes empty, so sanitize never returns null to buildUserAgent.
     */
    private static String sanitize(String value) {
        if (value == null) {
            value = "";
        }
        return removeSlashes(value);
    }

    private static String removeSlashes(String value) {
        // replaceAll takes a regex, but "/" has no special meaning there, so every slash is
        // removed.
        return value.replaceAll("/", "");
    }

    private static boolean hasControlChars(String value) {
        if (value == null)
            return false;
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            // Anything at or below 31 or at or above 127 counts, so DEL and any non-ASCII letter,
            // such as an accented model name, trigger the "unknown" fallback.
            if (c <= 31 || c >= 127)
                return true;
        }
        return false;
    }
}
