/*
 * A background SafeTask that hands the view model's reply field text to its text-send step.
 */
package app.support.conversation.viewmodel;

import app.helpshift.conversation.viewmodel.ConversationViewModel;
import app.support.common.threading.SafeTask;

/** Sends what the reply field holds. */
public class MessageSentTask extends SafeTask {
    private final ConversationViewModel viewModel;

    public MessageSentTask(ConversationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        // The text is read when the task runs, not when it is built.
        viewModel.sendTextMessage(viewModel.replyField.getText());
    }
}
