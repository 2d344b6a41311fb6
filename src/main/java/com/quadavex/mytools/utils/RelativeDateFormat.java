/*
 * Turns a millisecond timestamp into a label by its age from now. It gives just now under a
 * minute, whole minutes under an hour, whole hours under a day, yesterday under 48 hours, and
 * whole days under 30 days. Beyond that it uses an absolute format from TimeStyleUtils. Counts are
 * truncated by integer division, not rounded.
 */
package com.quadavex.mytools.utils;

import java.util.Date;

public class RelativeDateFormat {
    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 3600000L;
    private static final long ONE_DAY = 86400000L;
    private static final long ONE_WEEK = 604800000L;
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";

    public static String format(long timeStamp) {
        String relativeDate = "";
        Date date = new Date(timeStamp);
        long delta = new Date().getTime() - date.getTime();
        // A timestamp in the future gives a negative delta, so it also falls into this first
        // bucket.
        if (delta < 1L * ONE_MINUTE) {
            relativeDate = "刚刚";
        } else if (delta < 60L * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            relativeDate = (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        } else if (delta < 24L * ONE_HOUR) {
            // Example: 90 minutes is 5,400,000 ms, below 24 hours, and 5,400,000 / 1000 / 60 / 60
            // truncates to 1 hour.
            long hours = toHours(delta);
            relativeDate = (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        } else if (delta < 48L * ONE_HOUR) {
            relativeDate = "昨天";
        } else if (delta < 30L * ONE_DAY) {
            // Example: 50 hours is 180,000,000 ms, which gives 2 days; day counts start at 2
            // because 24 to 48 hours reads as yesterday.
            long days = toDays(delta);
            relativeDate = (days <= 0 ? 1 : days) + ONE_DAY_AGO;
        }
else{
            relativeDate = TimeStyleUtils.getTimeStyle_3(timeStamp);
        }

        return relativeDate;
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12L;
    }
}
