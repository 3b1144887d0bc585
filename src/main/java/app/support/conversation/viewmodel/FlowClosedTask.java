package app.support.conversation.viewmodel;

import app.helpshift.conversation.viewmodel.ConversationViewModel;
import app.support.common.threading.SafeTask;

/** The user closes the conversation (and with it the bot flow). Runs in the background. */
public class FlowClosedTask extends SafeTask {
    private final ConversationViewModel viewModel;

    public FlowClosedTask(ConversationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.conversationManager.closeConversation(viewModel.conversationStore.getActiveConversation());
    }
}
