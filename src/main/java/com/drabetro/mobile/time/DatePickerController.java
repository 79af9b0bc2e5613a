/*
 * Turns the current calendar year and three format strings from the app's resources into a
 * DateSource, which DatePickerView then asks for its year, month and day label arrays.
 */
package com.drabetro.mobile.time;

import android.app.Activity;

import com.drabetro.mobile.R;

import java.util.Calendar;

/**
 * Gives a DatePickerView its choices: the years up to this one and the labels in the app's
 * language.
 */
public class DatePickerController {
    private static final int FIRST_YEAR = 1900;
    private final Activity activity;

    public DatePickerController(Activity activity) {
        this.activity = activity;
    }

    public DateSource createDateSource() {
        // The last year is read when the source is built, from the device's clock.
        return new DateSource(FIRST_YEAR, Calendar.getInstance().get(Calendar.YEAR),
                activity.getString(R.string.year_format),
                activity.getString(R.string.month_format),
                activity.getString(R.string.day_format));
    }

    public static class DateSource {
        /**
         * Package-visible so DatePickerView can widen its year range around them.
         */
        final int firstYear;
        final int lastYear;
        private final String yearFormat;
        private final String monthFormat;
        private final String dayFormat;

        DateSource(int firstYear, int lastYear, String yearFormat, String monthFormat, String dayFormat) {
            this.firstYear = firstYear;
            this.lastYear = lastYear;
            this.yearFormat = yearFormat;
            this.monthFormat = monthFormat;
            this.dayFormat = dayFormat;
        }

        String[] yearLabels(int from, int to) {
            return labels(yearFormat, from, to);
        }

        String[] monthLabels() {
            return labels(monthFormat, 1, 12);
        }

        String[] dayLabels(int days) {
            return labels(dayFormat, 1, days);
        }

        private static String[] labels(String format, int from, int to) {
            // One label per number from from to to inclusive, each the format applied to that
            // number: from 1 to 12 gives twelve labels; to below from minus one makes a negative
            // array size and throws.
            String[] labels = new String[to - from + 1];
            for (int i = from; i <= to; i++) {
                labels[i - from] = String.format(format, i);
            }
            return labels;
        }
    }
}
