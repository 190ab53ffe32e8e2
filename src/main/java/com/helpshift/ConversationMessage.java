/*
 * Builds one conversation message from its raw fields and prepares the text shown beside it. The
 * server date string is reformatted for display, and an admin author's salutation is put in front
 * of it.
 */
package com.helpshift;

import com.helpshift.web.DateFormats;

import java.text.ParseException;
import java.util.Date;

public final class ConversationMessage {
    public static String TAG = "HelpShiftDebug";

    public String id;
    public String authorName;
    public String authorType;
    public String salutation = "";

    public String date;
    public String body;
    public String displayDate;
    public int messageType;
    public Boolean i = true;
    public Boolean isRead = false;
    public Boolean isEdited = false;

    public ConversationMessage(String id, String authorName, String authorType, String date,
                       String displayDate, Boolean isRead, String body, int messageType, Boolean isEdited, String titleSalut ) {
        super();

        this.id = id;
        this.authorName = authorName;
        this.authorType = authorType;
        this.isRead = isRead;
        this.body = body;
        this.messageType = messageType;
        this.isEdited = isEdited;
        this.date = date;

        // authorType and titleSalut must not be null, because equals is called on them. For an
        // admin with salutation "Support", the prefix becomes "Support, ".
        if(authorType.equals("admin") && !titleSalut.equals("")) {
            salutation = titleSalut + ", ";
        }

        Date dt = new Date();
        // If displayDate does not parse, dt keeps the time at construction, so the message shows
        // when it was built.
        try {
            dt = DateFormats.SERVER.parse(displayDate);
        } catch (ParseException e) {
            e.toString();
        }

        this.displayDate = salutation + DateFormats.DISPLAY.format(dt);
    }
}
