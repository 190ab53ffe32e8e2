/*
 * JSON model of a conversation: its id, participants, display color and latest message. Equality
 * and hashing use only the id. The helpers find the other participants by removing the current
 * user from a copy of the list.
 */
package flipboard.flipchat;

import flipboard.json.JsonModel;

import java.util.ArrayList;
import java.util.List;

public class FLConversation extends JsonModel {
    public String id;
    public List<FLParticipant> participants;
    public int color;
    public FLMessage lastMessage;

    public FLConversation() {

    }

    public FLConversation(String id, List<FLParticipant> participants, int color, FLMessage lastMessage) {
        this();
        this.id = id;
        this.participants = participants;
        this.color = color;
        this.lastMessage = lastMessage;
    }

    @Override public int hashCode() {
        return this.id.hashCode();
    }

    @Override public boolean equals(Object o) {
        return o instanceof FLConversation && this.id.equals(((FLConversation) o).id);
    }


    public List<FLParticipant> participantsExcludingMe() {
        List<FLParticipant> participantsExcludingMe = new ArrayList<>(participants);
        // remove drops the first entry equal to me(), matched by id; the copy leaves participants
        // itself unchanged.
        participantsExcludingMe.remove(FLParticipant.me());
        return participantsExcludingMe;
    }

    public FLParticipant getOnlyOtherParticipant() {
        // Requires at least one participant besides the current user.
        return participantsExcludingMe().get(0);
    }
}
