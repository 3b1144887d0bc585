package app.support.conversation.domain.message;

/** Text from the agent or bot. */
public class AdminTextMessage extends Message {
    public AdminTextMessage(String body) {
        super(MessageType.ADMIN_TEXT, body);
    }

    /** The text part of a text-with-options message. */
    public AdminTextMessage(AdminTextWithOptionInputMessage source) {
        this(source.body);
        copyFrom(source);
    }
}
