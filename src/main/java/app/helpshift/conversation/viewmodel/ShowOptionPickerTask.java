/*
 * Scheduled task that turns the options of a bot option message into picker rows. It hands them to
 * the conversation view model's reply picker view, together with the message's input label,
 * required flag and skip label.
 */
package app.helpshift.conversation.viewmodel;

import java.util.ArrayList;
import java.util.List;

import app.support.common.threading.SafeTask;
import app.support.conversation.domain.message.OptionInputMessage;
import app.support.conversation.domain.message.input.OptionInput;
import app.support.picker.ReplyPickerView;

/** Opens the option picker on the message's options (skipping allowed unless required). */
public class ShowOptionPickerTask extends SafeTask {
    private final ConversationViewModel viewModel;
    private final OptionInputMessage message;

    public ShowOptionPickerTask(ConversationViewModel viewModel, OptionInputMessage message) {
        this.viewModel = viewModel;
        this.message = message;
    }

    @Override
    public void run() {
        // The view is read when the task runs, not when it was built; if none is attached then,
        // nothing is shown.
        if (viewModel.view == null) {
            return;
        }
        List<OptionItem> items = new ArrayList<>();
        // Rows follow the options' order, and each row carries the message so a pick can be
        // answered against it.
        for (OptionInput.Option option : message.input.options) {
            items.add(new OptionItem(option, message));
        }
        ((ReplyPickerView) viewModel.view).showOptionsPicker(items, message.input.inputLabel,
                message.input.required, message.input.skipLabel);
    }
}
