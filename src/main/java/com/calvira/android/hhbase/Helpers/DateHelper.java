/*
 * Formats time spans as short strings: a compact age such as 5m or 3d since a Unix timestamp, and
 * a clock-style duration from milliseconds.
 */
package com.calvira.android.hhbase.Helpers;

import java.util.Calendar;

public class DateHelper {

    public static String getSimpleTimeSinceUnixTimestamp(long unixTimestamp) {
        Calendar currentDate = Calendar.getInstance();
        return getSimpleTimeSinceSpecificUnixTimestamp(currentDate.getTimeInMillis(), unixTimestamp);
    }

    /**
     * currentMilis is in milliseconds and unixTimestamp in seconds. A missing or future timestamp
     * gives 0s. Months count as 30 days and years as 360 days, all with integer division. Example:
     * now 1000 s and timestamp 100 give a diff of 900, which is 15m. A 400-day diff gives 400d,
     * then 13 months, then 1y.
     */
    public static String getSimpleTimeSinceSpecificUnixTimestamp(long currentMilis, long unixTimestamp) {
        long diff = currentMilis/1000 - unixTimestamp;
        if (unixTimestamp <= 0 || diff <= 0) {
            diff = 0;
        }

        String timeString;
        if (diff < 60) {
            timeString = diff + "s";
        } else if ((diff / 60) < 60) {
            timeString = (diff / 60) + "m";
        } else if ((diff / 60 / 60) < 24) {
            timeString = (diff / 60 / 60) + "h";
        } else if ((diff / 60 / 60 / 24) < 30) {
            timeString = (diff / 60 / 60 / 24) + "d";
        } else if ((diff / 60 / 60 / 24 / 30) < 12) {
            timeString = (diff / 60 / 60 / 24 / 30) + "M";
        } else {
            timeString = (diff / 60 / 60 / 24 / 30 / 12) + "y";
        }

        return timeString;
    }

    /**
     * Hours are not wrapped at 24. Example: 3725000 ms gives 01:02:05, and 65000 ms gives 01:05.
     */
    public static String millisecondsToString(long millisecond) {
        long sec = millisecond / 1000;
        long seconds = sec % 60;
        long minutes = sec / 60 % 60;
        long hours = sec / 3600;

        if(hours > 0)
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format("%02d:%02d", minutes, seconds);
    }

}
