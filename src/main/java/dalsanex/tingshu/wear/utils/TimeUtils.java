package dalsanex.tingshu.wear.utils;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * The number of the period of the given length that now falls in, counted from the epoch: a
     * cached row stays fresh while the tag stored with it equals the current one.
     */
    public static long getTimeTag(float hours) {
        return (long) (System.currentTimeMillis() / (hours * 3600000.0));
    }
}
