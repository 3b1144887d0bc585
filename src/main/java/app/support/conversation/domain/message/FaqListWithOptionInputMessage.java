package app.support.conversation.domain.message;

import app.support.conversation.domain.message.input.OptionInput;

/** Help articles, with options for the user to choose from. */
public class FaqListWithOptionInputMessage extends Message {
    public final OptionInput input;

    public FaqListWithOptionInputMessage(String body, OptionInput input) {
        super(MessageType.FAQ_LIST_WITH_OPTION_INPUT, body);
        this.input = input;
    }
}
