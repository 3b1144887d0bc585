package app.support.conversation.domain.message;

/** The user's answer to a bot's input message. */
public class UserReplyMessage extends UserMessage {
    public UserReplyMessage(String body) {
        super(MessageType.USER_REPLY, body);
    }
}
