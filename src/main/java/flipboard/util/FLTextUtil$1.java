/*
 * Clickable span for a section link, made by FLTextUtil. onClick finds or creates the section on
 * the current user and starts its launch intent with the stored extras. updateDrawState paints the
 * span in its settable color without an underline.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;

import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

/**
 * A section link in text: tapping it opens the section (added to the user's hidden sections
 * when the user has no section of that id).
 */
final class FLTextUtil$1 extends SettableClickableSpan {
    final FeedSectionLink link;
    final Bundle extras;

    FLTextUtil$1(int color, FeedSectionLink link, Bundle extras) {
        super(color);
        this.link = link;
        this.extras = extras;
    }

    @Override
    public final void onClick(View widget) {
        Context context = widget.getContext();
        User user = FlipboardManager.sharedInstance.currentUser;
        Section section = user.getSectionByRemoteId(link.remoteid);
        // The new section is added hidden, so getSectionByRemoteId finds it on the next tap
        // instead of creating another.
        if (section == null) {
            section = new Section(link);
            user.addHiddenSection(section);
        }
        Intent intent = section.createLaunchIntent(context, extras);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        // value is the color held by SettableClickableSpan, which can be changed after creation.
        paint.setColor(value);
        paint.setUnderlineText(false);
    }
}
