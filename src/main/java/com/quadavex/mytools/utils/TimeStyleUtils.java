package com.quadavex.mytools.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats millisecond timestamps in the default time zone.
 */
public class TimeStyleUtils {

    /**
     * Date and time, for example "2017-06-01 14:05".
     */
    public static String getTimeStyle_2(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Date only, for example "2017-06-01"; RelativeDateFormat uses it for times 30 days or more
     * back, where the year matters more than the minute.
     */
    public static String getTimeStyle_3(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
