// Stand-in for the Helpshift SDK's date formats: SERVER reads the server's dates (UTC), DISPLAY
// shows a date to the user.
package com.helpshift.web;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormats {
    public static final DateFormat SERVER = utc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US));
    public static final DateFormat DISPLAY = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    private DateFormats() {
    }

    private static DateFormat utc(DateFormat format) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
