// Part of the Helpshift SDK stand-in: one FAQ question, with its HTML body, its search tags and
// whether the user is asked if it helped.
package com.helpshift;

import java.util.List;

public final class Faq {
    public final String id;
    public final String title;
    public final String body;
    public final List<String> tags;
    public final boolean feedback;

    public Faq(String id, String title, String body, List<String> tags, boolean feedback) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.tags = tags;
        this.feedback = feedback;
    }
}
