package com.helpshift.i;

import com.helpshift.web.DateFormats;

import java.text.ParseException;
import java.util.Date;

public final class a {
    public static String a = "HelpShiftDebug";

    public String g;
    public String b;
    public String c;
    public String l = "";

    public String d;
    public String h;
    public String e;
    public int f;
    public Boolean i = true;
    public Boolean j = false;
    public Boolean k = false;

    public a(String id, String authorName, String authorType, String date,
                       String displayDate, Boolean isRead, String body, int messageType, Boolean isEdited, String titleSalut ) {
        super();

        this.g = id;
        this.b = authorName;
        this.c = authorType;
        this.j = isRead;
        this.h = body;
        this.f = messageType;
        this.k = isEdited;
        this.d = date;

        if(authorType.equals("admin") && !titleSalut.equals("")) {
            l = titleSalut + ", ";
        }

        Date dt = new Date();
        try {
            dt = DateFormats.SERVER.parse(displayDate);
        } catch (ParseException e) {
            e.toString();
        }

        this.e = l + DateFormats.DISPLAY.format(dt);
    }
}
