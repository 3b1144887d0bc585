package app.support.picker;

import app.support.conversation.domain.message.FeedbackMessage;
import app.support.conversation.domain.message.InputMessage;
import app.support.conversation.domain.message.input.OptionInput;

/** What the message rows and the option picker hand back to the conversation screen. */
public interface ConversationState {
    void submitMessage(InputMessage message, OptionInput.Option option, boolean skipped);

    void sendFeedback(FeedbackMessage message, String feedbackType, String reason);
}
