package app.support.conversation.domain.message;

/** A list of help articles from the bot. */
public class FaqListMessage extends Message {
    public FaqListMessage(String body) {
        super(MessageType.FAQ_LIST, body);
    }

    /** The list part of a list-with-options message. */
    public FaqListMessage(FaqListWithOptionInputMessage source) {
        this(source.body);
        copyFrom(source);
    }
}
