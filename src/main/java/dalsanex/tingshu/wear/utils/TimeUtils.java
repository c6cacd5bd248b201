package dalsanex.tingshu.wear.utils;

import android.content.Context;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * The number of the period of the given length that now falls in, counted from the epoch: a
     * cached row stays fresh while the tag stored with it equals the current one.
     */
    public static long getTimeTag(float hours) {
        // For example, hours 6 gives periods of 21,600,000 ms. The tag changes at fixed boundaries
        // counted from the epoch in UTC, not 6 h after the row was cached.
        return (long) (System.currentTimeMillis() / (hours * 3600000.0));
    }

    /**
     * How long ago the time was, in the app's words; older than a month, the date.
     */
    public static String formatRelativeTime(Context context, long time) {
        // Minutes are truncated: 59 s ago counts as 0, and 150 minutes shows 2 hours. A time in
        // the future gives a negative count and falls in the first branch.
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return DateUtils.formatDate(time, "yyyy-MM-dd");
    }
}
