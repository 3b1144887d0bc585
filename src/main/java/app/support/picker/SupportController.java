package app.support.picker;

import android.os.Bundle;

import java.util.Map;

import app.helpshift.conversation.viewmodel.BaseConversationViewModel;
import app.support.common.threading.SafeTask;
import app.support.feedback.FeedbackDialog;

/** Actions of a conversation screen beyond its conversation: navigation and feedback. */
public class SupportController {
    /** Moves between support screens. */
    public static class Navigator {
        private final ConversationFragmentBase fragment;

        Navigator(ConversationFragmentBase fragment) {
            this.fragment = fragment;
        }

        /**
         * Replaces the screen with a new conversation screen taking the extras as arguments; it
         * runs the conversation flow ("show_conv_history"): the user's in-progress conversation,
         * or a new one.
         */
        public void startNewConversation(Map<String, Boolean> extras) {
            Bundle args = new Bundle();
            for (Map.Entry<String, Boolean> extra : extras.entrySet()) {
                args.putBoolean(extra.getKey(), extra.getValue());
            }
            args.putBoolean("show_conv_history", true);
            ConversationFragment next = new ConversationFragment();
            next.setArguments(args);
            fragment.requireFragmentManager().beginTransaction().replace(fragment.getId(), next).commit();
        }
    }

    public final Navigator navigator;
    private final ConversationFragmentBase fragment;

    SupportController(ConversationFragmentBase fragment) {
        this.fragment = fragment;
        this.navigator = new Navigator(fragment);
    }

    /** Sends the user's feedback on the shown conversation in the background. */
    public void submitFeedback(String feedbackType, String reason, FeedbackDialog.Callback callback) {
        BaseConversationViewModel viewModel = fragment.viewModel;
        viewModel.scheduler.backgroundQueue().submit(new SafeTask() {
            @Override
            public void run() {
                viewModel.conversationManager.sendFeedback(viewModel.conversationStore.getActiveConversation(), feedbackType, reason);
                callback.onFeedbackSent();
            }
        }).start();
    }
}
