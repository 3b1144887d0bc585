package app.helpshift.conversation.viewmodel;

import app.support.conversation.domain.message.OptionInputMessage;
import app.support.conversation.domain.message.input.OptionInput;

/** One row of the option picker: an option of the bot's option message. */
public class OptionItem {
    public final OptionInput.Option option;
    public final OptionInputMessage message;

    public OptionItem(OptionInput.Option option, OptionInputMessage message) {
        this.option = option;
        this.message = message;
    }
}
