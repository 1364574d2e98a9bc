/*
 * The selection lives in the year, month (1 to 12) and day fields, which stay set even for wheels
 * the type leaves out. A wheel change turns the row index back into a value by adding that wheel's
 * current minimum. refresh then clamps month and day and rebuilds every present wheel, since a new
 * year or month can shift the rows of the wheels after it. onConfirm builds the date from the
 * three fields.
 */
package com.xy.sxsdk.view.pickerview.picker;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker with a year, a month and a day wheel (type bits 1, 2 and 4), kept inside a range;
 * confirm hands the chosen day, at 00:00, to the listener.
 */
public class TimePicker extends BasePicker {

    private static final int TYPE_YEAR = 1;
    private static final int TYPE_MONTH = 2;
    private static final int TYPE_DAY = 4;

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    /**
     * Label of one wheel row: type 1 year, 2 month, 4 day; number is the row's index in its wheel
     * and value the year, month (1 to 12) or day it stands for.
     */
    public interface LabelFormatter {
        CharSequence format(TimePicker picker, int type, int number, long value);
    }

    public static class Builder {
        private final Context context;
        private final int type;
        private final OnTimeSelectListener listener;
        private LabelFormatter formatter;
        private long startMillis;
        private long endMillis;
        private long selectedMillis;

        /**
         * Without setRange the years run from 1900 to 2100; without setSelectedDate today is
         * selected.
         */
        public Builder(Context context, int type, OnTimeSelectListener listener) {
            this.context = context;
            this.type = type;
            this.listener = listener;
            Calendar calendar = Calendar.getInstance();
            // clear drops the current time of day, so both default bounds fall at 00:00 local
            // time.
            calendar.clear();
            calendar.set(1900, Calendar.JANUARY, 1);
            startMillis = calendar.getTimeInMillis();
            calendar.set(2100, Calendar.DECEMBER, 31);
            endMillis = calendar.getTimeInMillis();
            selectedMillis = System.currentTimeMillis();
        }

        public Builder setFormatter(LabelFormatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder setRange(long startMillis, long endMillis) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            return this;
        }

        public Builder setSelectedDate(long millis) {
            this.selectedMillis = millis;
            return this;
        }

        public TimePicker build() {
            return new TimePicker(this);
        }
    }

    private final OnTimeSelectListener listener;
    private final LabelFormatter formatter;
    /**
     * Hold the range bounds; only their year, month and day are read.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;
    /**
     * These fields are the selection itself; the wheels only display it.
     */
    private int year;
    private int month;
    private int day;

    TimePicker(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        formatter = builder.formatter;
        start.setTimeInMillis(builder.startMillis);
        end.setTimeInMillis(builder.endMillis);
        Calendar selected = Calendar.getInstance();
        // The starting date is clamped into the range; for example, a selected date before the
        // start opens on the start day.
        selected.setTimeInMillis(Math.max(builder.startMillis, Math.min(builder.endMillis, builder.selectedMillis)));
        year = selected.get(Calendar.YEAR);
        // Calendar months run 0 to 11; the field keeps 1 to 12 to match the labels and the
        // formatter.
        month = selected.get(Calendar.MONTH) + 1;
        day = selected.get(Calendar.DAY_OF_MONTH);

        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == yearWheel) {
                    // Row 0 of the year wheel is the start year; for example, start 2020 and row 3
                    // give 2023.
                    year = start.get(Calendar.YEAR) + newVal;
                } else if (picker == monthWheel) {
                    // Row indices are offsets from the minimum at the moment of the change; for
                    // example, in the start year with a March start, row 0 is March.
                    month = minMonth() + newVal;
                } else {
                    day = minDay() + newVal;
                }
                refresh();
            }
        };
        // Wheels are added in the order year, month, day, whatever the bits. A type of 6 gives
        // month and day wheels only, with the year fixed at the selected one.
        if ((builder.type & TYPE_YEAR) != 0) yearWheel = addWheel(onChange);
        if ((builder.type & TYPE_MONTH) != 0) monthWheel = addWheel(onChange);
        if ((builder.type & TYPE_DAY) != 0) dayWheel = addWheel(onChange);
        refresh();
    }

    /**
     * Only in the start year does the month wheel begin later than January.
     */
    private int minMonth() {
        return year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
    }

    private int maxMonth() {
        return year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
    }

    private int minDay() {
        return year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1
                ? start.get(Calendar.DAY_OF_MONTH) : 1;
    }

    /**
     * Outside the end month, the day wheel runs to the month's length; for example, February 2024
     * gives 29.
     */
    private int maxDay() {
        if (year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1) {
            return end.get(Calendar.DAY_OF_MONTH);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Keeps month and day inside the range of the year and month chosen, then relabels the wheels
     * in the order year, month, day.
     */
    private void refresh() {
        // Month is clamped before day, because minDay and maxDay depend on the clamped month. For
        // example, moving from March to a 30-day April with day 31 turns the day into 30.
        month = Math.max(minMonth(), Math.min(maxMonth(), month));
        day = Math.max(minDay(), Math.min(maxDay(), day));
        fill(yearWheel, TYPE_YEAR, start.get(Calendar.YEAR), end.get(Calendar.YEAR), year);
        fill(monthWheel, TYPE_MONTH, minMonth(), maxMonth(), month);
        fill(dayWheel, TYPE_DAY, minDay(), maxDay(), day);
    }

    /**
     * The selected row is formatted last, so a formatter that remembers the year it saw last
     * labels the month and day wheels for the selected year.
     */
    private void fill(NumberPicker wheel, int type, int min, int max, int value) {
        if (wheel == null) return;
        // One row per value from min to max inclusive; for example, days 15 to 31 give 17 rows.
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            if (min + i != value) labels[i] = label(type, i, min + i);
        }
        // The constructor and refresh keep value between min and max, so value - min always
        // indexes a row.
        labels[value - min] = label(type, value - min, value);
        setLabels(wheel, labels, value - min);
    }

    private String label(int type, int number, int value) {
        // Without a formatter, a row shows the bare number, such as 2023 or 7.
        return formatter != null ? String.valueOf(formatter.format(this, type, number, value)) : String.valueOf(value);
    }

    @Override
    protected void onConfirm() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // month - 1 turns the 1-to-12 field back into Calendar's 0-based month.
        calendar.set(year, month - 1, day);
        if (listener != null) {
            listener.onTimeSelect(this, calendar.getTime());
        }
    }
}
