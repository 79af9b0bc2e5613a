package com.drabetro.mobile.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {

    /** True when s is a real date written in the pattern (no lenient roll-over like 2001-02-30). */
    public static boolean isValidDate(String s, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            format.parse(s);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
