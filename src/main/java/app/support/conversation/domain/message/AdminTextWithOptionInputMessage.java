package app.support.conversation.domain.message;

import app.support.conversation.domain.message.input.OptionInput;

/** Agent text asking the user to choose one of its options. */
public class AdminTextWithOptionInputMessage extends Message {
    public final OptionInput input;

    public AdminTextWithOptionInputMessage(String body, OptionInput input) {
        super(MessageType.ADMIN_TEXT_WITH_OPTION_INPUT, body);
        this.input = input;
    }
}
