/*
 * Links the option picker shown for one bot option message to the conversation view model. Each
 * pick or skip is forwarded together with that message, so the view model knows which question is
 * being answered.
 */
package app.helpshift.conversation.viewmodel;

import app.support.common.threading.TaskScheduler;
import app.support.conversation.domain.message.OptionInputMessage;
import app.support.conversation.domain.message.input.OptionInput;

/** The shown option picker: picking an option (or skipping) answers its message. */
public class OptionPickerModel {
    private final OptionInputMessage message;
    private final ConversationViewModel viewModel;

    public OptionPickerModel(TaskScheduler scheduler, OptionInputMessage message, ConversationViewModel viewModel) {
        this.message = message;
        this.viewModel = viewModel;
    }

    public void pick(OptionInput.Option option, boolean skipped) {
        viewModel.onOptionSelected(message, option, skipped);
    }
}
