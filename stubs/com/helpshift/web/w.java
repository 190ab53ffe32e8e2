// Stand-in for the Helpshift SDK's date formats (ProGuard name web.w): d reads the server's dates
// (UTC), e shows a date to the user.
package com.helpshift.web;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class w {
    public static final DateFormat d = utc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US));
    public static final DateFormat e = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    private w() {
    }

    private static DateFormat utc(DateFormat format) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
