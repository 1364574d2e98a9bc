package com.xy.sxsdk.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date <-> text conversions for the date pickers and request ids.
 */
public class TimeHelper {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String date2String(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" text -> milliseconds, -1 when it cannot be read.
     */
    public static long string2Millis(String time) {
        return string2Millis(time, new SimpleDateFormat(DEFAULT_PATTERN), -1);
    }

    /**
     * time read with format -> milliseconds; null, empty or unreadable text gives defValue.
     */
    public static long string2Millis(String time, SimpleDateFormat format, long defValue) {
        try {
            return format.parse(time).getTime();
        } catch (Exception e) {
            return defValue;
        }
    }
}
