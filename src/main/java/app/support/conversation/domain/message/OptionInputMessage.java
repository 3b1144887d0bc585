package app.support.conversation.domain.message;

import app.support.conversation.domain.message.input.OptionInput;

/** The options of a bot message, shown as pills in the list or in the picker. */
public class OptionInputMessage extends InputMessage {
    public final OptionInput input;

    public OptionInputMessage(AdminTextWithOptionInputMessage source) {
        super(MessageType.OPTION_INPUT, null);
        input = source.input;
        copyFrom(source);
    }

    public OptionInputMessage(FaqListWithOptionInputMessage source) {
        super(MessageType.OPTION_INPUT, null);
        input = source.input;
        copyFrom(source);
    }
}
