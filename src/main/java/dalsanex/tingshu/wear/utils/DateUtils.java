/*
 * Converts between epoch milliseconds and date strings using SimpleDateFormat. Each call builds a
 * new formatter in the default locale and time zone.
 */
package dalsanex.tingshu.wear.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateUtils {

    /**
     * A string that fails to parse is logged and returns 0, the same value as the epoch itself.
     */
    public static long parseDate(String date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        long time = 0;
        try {
            time = df.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String formatDate(long time, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date date = new Date(time);
        return df.format(date);
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
}
