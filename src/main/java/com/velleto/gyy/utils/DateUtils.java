/*
 * Formats message timestamps by comparing them with today and yesterday in the device's default
 * calendar and time zone.
 */
package com.velleto.gyy.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Chat time label. With fullDate the whole date is always shown ("yyyy-MM-dd HH:mm");
     * otherwise it is shortened by distance from today: "HH:mm" today, "昨天 HH:mm" yesterday,
     * "MM-dd HH:mm" earlier this year, the whole date before that.
     */
    public static String formatTime(long millis, boolean fullDate) {
        Date date = new Date(millis);
        if (fullDate) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar rolls across month and year ends, so on the first day of a year "yesterday"
        // falls in the previous year and still matches.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(time, today)) {
            return new SimpleDateFormat("HH:mm").format(date);
        } else if (sameDay(time, yesterday)) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        } else if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * Compares year and day-of-year, not the instant, so 00:01 and 23:59 of the same day match.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
