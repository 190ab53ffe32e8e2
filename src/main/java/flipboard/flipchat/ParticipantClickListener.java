/*
 * Opens a chat participant's profile section when their view is tapped, and records that the
 * navigation came from a conversation.
 */
package flipboard.flipchat;

import android.os.Bundle;
import android.view.View;

import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.util.SocialHelper;

final class ParticipantClickListener implements View.OnClickListener {

    final ConversationActivity activity;
    private final FLParticipant participant;

    public ParticipantClickListener(ConversationActivity conversationActivity, FLParticipant participant) {
        this.activity = conversationActivity;
        this.participant = participant;
    }

    @Override
    public final void onClick(View view) {
        Bundle extras = new Bundle();
        extras.putString("source", UsageEvent$SectionNavFrom.conversation.toString());
        // A new Section is built on each click from the participant's link, name and avatar, then
        // opened from the activity with the source extra.
        SocialHelper.openSection(new Section(this.participant.sectionLink, this.participant.name, "flipboard", this.participant.avatar, true), this.activity, extras);
    }
}
