/*
 * Drives three NumberPicker wheels as one date: setDate fills the year and month ranges and
 * labels, and any year or month change rebuilds the day wheel for that month's length.
 * getDateString reads the three wheel values back.
 */
package com.drabetro.mobile.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.drabetro.mobile.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year / month / day wheels of the timepicker layout. The choices come from dateSource, which
 * must be set before setDate.
 */
public class DatePickerView {
    public DatePickerController.DateSource dateSource;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DatePickerView(View root) {
        yearPicker = initPicker(root, R.id.year);
        monthPicker = initPicker(root, R.id.month);
        dayPicker = initPicker(root, R.id.day);
        // Shared by the year and month wheels; the day wheel is not listened to, since changing
        // the day never changes the month's length.
        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearPicker.setOnValueChangedListener(dayUpdater);
        monthPicker.setOnValueChangedListener(dayUpdater);
    }

    private static NumberPicker initPicker(View root, int id) {
        NumberPicker picker = (NumberPicker) root.findViewById(id);
        // the wheels are turned, not typed into
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /** month is zero-based, as in Calendar. */
    public void setDate(int year, int month, int day) {
        // A year outside the source's range widens it: 1890 gives a wheel from 1890 to the last
        // year.
        int first = Math.min(dateSource.firstYear, year);
        int last = Math.max(dateSource.lastYear, year);
        setRange(yearPicker, first, last, dateSource.yearLabels(first, last));
        setRange(monthPicker, 1, 12, dateSource.monthLabels());
        yearPicker.setValue(year);
        monthPicker.setValue(month + 1);
        // Runs after year and month are set and before the day, so the day range already fits the
        // month, such as 29 days for February 2024.
        updateDays();
        dayPicker.setValue(day);
    }

    /** The chosen date as yyyy-MM-dd. */
    public String getDateString() {
        return String.format(Locale.US, "%04d-%02d-%02d", yearPicker.getValue(), monthPicker.getValue(),
                dayPicker.getValue());
    }

    private void updateDays() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // Clearing first drops the time of day; month is zero-based here, so wheel value 2 of 2024
        // becomes February and yields 29.
        cal.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(dayPicker, 1, days, dateSource.dayLabels(days));
    }

    private static void setRange(NumberPicker picker, int min, int max, String[] labels) {
        // labels must match the range: cleared before the range changes
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
    }
}
