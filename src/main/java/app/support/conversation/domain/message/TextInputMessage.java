package app.support.conversation.domain.message;

import app.support.conversation.domain.message.input.TextInput;

/** A bot question the user answers by typing. */
public class TextInputMessage extends InputMessage {
    public final TextInput input;

    public TextInputMessage(String body, TextInput input) {
        super(MessageType.TEXT_INPUT, body);
        this.input = input;
    }
}
