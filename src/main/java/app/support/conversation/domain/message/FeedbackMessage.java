package app.support.conversation.domain.message;

import java.util.List;

/** The agent asks how the conversation went; options are the feedback types to choose from. */
public class FeedbackMessage extends Message {
    public final List<String> options;

    public FeedbackMessage(String body, List<String> options) {
        super(MessageType.FEEDBACK, body);
        this.options = options;
    }
}
