/*
 * Typed user text, tagged USER_TEXT and starting in state SENDING.
 */
package app.support.conversation.domain.message;

/** Text the user typed. */
public class UserTextMessage extends UserMessage {
    public UserTextMessage(String body) {
        super(MessageType.USER_TEXT, body);
    }
}
