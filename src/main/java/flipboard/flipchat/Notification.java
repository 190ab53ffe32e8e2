/*
 * Pairs an incoming message with its conversation. Two notifications are equal when both their
 * messages and their conversations are equal, and hashCode is 31 times the message hash plus the
 * conversation hash, with a null field counting as 0.
 */
package flipboard.flipchat;

import flipboard.json.JsonModel;

public class Notification extends JsonModel {
    public FLConversation conversation;
    public FLMessage message;

    public Notification(FLConversation c, FLMessage m) {
        this.conversation = c;
        this.message = m;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Notification ?
                message.equals(((Notification) obj).message) && conversation.equals(((Notification) obj).conversation) :
                false;
    }

    @Override
    public int hashCode() {
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + (conversation != null ? conversation.hashCode() : 0);
        return result;
    }
}
