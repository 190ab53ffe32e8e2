/*
 * getMentions scans the trimmed text with MENTION and builds one FLObject per match. Each object
 * is tagged with the service from setService, which stays null until it is set.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import flipboard.model.FLObject;

/**
 * A reply box that knows the @-mentions in its text: each "@name" is a mention of that user on
 * the service the reply goes to.
 */
public class FLMentionEditText extends FLEditText {
    private static final Pattern MENTION = Pattern.compile("(?<![\\w@])@([\\w.]+)");

    private String service;

    public FLMentionEditText(Context context) {
        super(context);
    }

    public FLMentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setService(String service) {
        this.service = service;
    }

    /**
     * One link object per mention in the text, in text order: type "user", the service, the
     * username, and where the mention starts in the stripped text and how long it is.
     */
    public FLObject[] getMentions() {
        String text = getStrippedText();
        List<FLObject> mentions = new ArrayList<>();
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            FLObject mention = new FLObject();
            mention.set("type", "user");
            mention.set("service", service);
            mention.set("username", m.group(1));
            // Offsets are within the trimmed text, so leading spaces in the field are not counted.
            // The length includes the @ sign: "@jo" gives 3.
            mention.set("start", m.start());
            mention.set("length", m.end() - m.start());
            mentions.add(mention);
        }
        return mentions.toArray(new FLObject[mentions.size()]);
    }

    /**
     * The text without the white space around it.
     */
    public String getStrippedText() {
        return getText().toString().trim();
    }
}
