/*
 * Formats dates with fixed Locale.CHINA patterns and checks text against a pattern. Each call
 * builds a new SimpleDateFormat, so no formatter object is shared between callers.
 */
package com.drabetro.mobile.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts shown in lists, refresh labels and favourites.
 */
public class DateUtil {

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** The server's timestamps: seconds since the epoch, as text. */
    public static String formatTime(String seconds) {
        // Seconds become milliseconds, so "1500000000" turns into 1500000000000. Text that is not
        // a whole number throws NumberFormatException.
        return formatTime(Long.parseLong(seconds) * 1000);
    }

    public static boolean isValidDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Parsing is not lenient, so an impossible value such as month 13 fails instead of rolling
        // over into the next year.
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
