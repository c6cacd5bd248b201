package com.zenrevik.analytics.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A Date with the arithmetic the analytics cache and the day-change tracker use. Units are given
 * in seconds (60 a minute, 3600 an hour, 86400 a day, ...).
 */
public class KWDate extends Date {

    public KWDate() {
        super();
    }

    public KWDate(long time) {
        super(time);
    }

    /**
     * Moves the date forward by count units of unitSeconds seconds.
     */
    public void increase(int unitSeconds, int count) {
        // 1000L makes the product a long. Thirty days is 2,592,000,000 ms, which would overflow an
        // int. A negative count moves the date back.
        setTime(getTime() + 1000L * unitSeconds * count);
    }

    /**
     * @return how many whole units of unitSeconds this date is after the given one
     */
    public long sub(Date date, int unitSeconds) {
        // Truncates toward zero: 90 minutes in hours gives 1, and minus 90 minutes gives -1.
        return (getTime() - date.getTime()) / (1000L * unitSeconds);
    }

    public String toFormatString(String pattern) {
        // Locale.US fixes digits and names regardless of the device locale. A new formatter is
        // made on each call.
        return new SimpleDateFormat(pattern, Locale.US).format(this);
    }

    /**
     * @return true when today is a later calendar day than the given date
     */
    public static boolean dayAfter(KWDate date) {
        // Both calendars use the default time zone, so the day comparison is local.
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) > then.get(Calendar.YEAR)
                || (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) > then.get(Calendar.DAY_OF_YEAR));
    }
}
