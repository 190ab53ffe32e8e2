/*
 * Formats how long ago a millisecond timestamp was, relative to the current clock. formatShortAge
 * gives compact minute, hour or day counts. formatTimeAgo gives phrases and falls back to dates
 * for older times. formatRelativeTime picks between them by the distance in calendar days. Days
 * are counted as Julian day numbers in local time, so "yesterday" follows midnight rather than 24
 * hours.
 */
package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import flipboard.app.R;
import flipboard.toolbox.Format;

public final class TimeFormatter {

    public static CharSequence formatShortAge(Context context, long t) {
        // Indices 0 to 2 are count formats for minutes, hours and days; indices 3 to 5 are used
        // for the single-unit cases with a count of 1.
        final int[] formats = {
                R.string.n_m_format,
                R.string.n_h_format,
                R.string.n_d_format,
                R.string.n_m_format,
                R.string.n_h_format,
                R.string.n_d_format
        };
        final int[] texts = {
                R.string.n_mins_format,
                R.string.n_hours_format,
                R.string.n_days_format,
                R.string._1_min,
                R.string._1_hour,
                R.string._1_day
        };
        long now = System.currentTimeMillis();
        long dt = now - t;
        // Integer division floors, so a gap of 90 minutes gives minutes 90 and hours 1.
        long minutes = dt / 60000;
        long hours = dt / 3600000;

        Time itemTime = new Time();
        itemTime.set(t);
        Time currentTime = new Time();
        currentTime.set(now);
        // gmtoff is the local offset, so both numbers are local calendar days. An item from 22:00
        // yesterday seen at 01:00 gives hours 3 but dayDelta 1, so the one-day form is used.
        int startJulianDay = Time.getJulianDay(t, itemTime.gmtoff);
        int currentJulianDay = Time.getJulianDay(now, currentTime.gmtoff);
        long dayDelta = currentJulianDay - startJulianDay;

        // return a string representing a relative time delta
        if (minutes <= 1) {
            return Format.format(context.getString(formats[3]), 1);
        } else if (hours < 1) {
            // A 45-minute gap shows the minutes format with 45.
            return Format.format(context.getString(formats[0]), minutes);
        } else {
            if (dayDelta == 0) {
                // use hours ago if it's today
                if (hours == 1) {
                    return Format.format(context.getString(formats[4]), 1);
                } else {
                    return Format.format(context.getString(formats[1]), hours);
                }
            } else if (dayDelta == 1) {
                // use one day if it's yesterday
                return Format.format(context.getString(formats[5]), 1);
            } else {
                // dayDelta counts calendar days, so an item from three days back gives 3 whatever
                // its hour.
                return Format.format(context.getString(formats[2]), dayDelta);
            }
        }
    }

    public static CharSequence formatTimeAgo(Context context, long t) {
        long now = System.currentTimeMillis();
        long dt = now - t;
        long minutes = dt / 60000;
        long hours = dt / 3600000;

        Time itemTime = new Time();
        itemTime.set(t);
        Time currentTime = new Time();
        currentTime.set(now);
        int startJulianDay = Time.getJulianDay(t, itemTime.gmtoff);
        int currentJulianDay = Time.getJulianDay(now, currentTime.gmtoff);
        long dayDelta = currentJulianDay - startJulianDay;

        // return a string representing a relative time delta
        if (dt < 300000) { // 5 min.
            return context.getString(R.string.just_now);
        } else if (minutes < 60) {
            if (minutes == 1) {
                return context.getString(R.string._1_minute_ago);
            } else {
                return Format.format(context.getString(R.string.n_minutes_ago_format), minutes);
            }
        } else {
            // Reached only when the gap is at least 60 minutes.
            if (dayDelta == 0) {
                // use hours ago if it's today
                if (hours == 1) {
                    return context.getString(R.string._1_hour_ago);
                } else {
                    return Format.format(context.getString(R.string.n_hours_ago_format), hours);
                }
            } else if (dayDelta == 1) {
                // use "yesterday" if it's yesterday
                return context.getString(R.string.yesterday);
            } else if (dayDelta < 7) {
                // Two to six days back shows the weekday name.
                return DateUtils.formatDateTime(context, t, DateUtils.FORMAT_SHOW_WEEKDAY);
            } else if (dayDelta < 365) {
                // Up to a year back shows an abbreviated month without the year; 365 days or more
                // lets the year show.
                int flags = DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
                return DateUtils.formatDateTime(context, t, flags);
            } else {
                int flags = DateUtils.FORMAT_ABBREV_MONTH;
                return DateUtils.formatDateTime(context, t, flags);
            }
        }
    }

    public static CharSequence formatRelativeTime(Context context, long t) {
        long now = System.currentTimeMillis();

        // use date/time for older stories
        Time itemTime = new Time();
        itemTime.set(t);
        Time currentTime = new Time();
        currentTime.set(now);
        int startJulianDay = Time.getJulianDay(t, itemTime.gmtoff);
        int currentJulianDay = Time.getJulianDay(now, currentTime.gmtoff);
        long dayDelta = currentJulianDay - startJulianDay;
        // Items up to 5 calendar days old get the compact form. Older ones go to formatTimeAgo,
        // which at that distance gives a weekday or a date.
        if (dayDelta <= 5) {
            return formatShortAge(context, t);
        } else {
            return formatTimeAgo(context, t);
        }
    }
}
