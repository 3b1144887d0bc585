package app.support.conversation.domain.message;

/** A bot message the user answers (text or options). */
public abstract class InputMessage extends Message {
    protected InputMessage(MessageType messageType, String body) {
        super(messageType, body);
    }
}
