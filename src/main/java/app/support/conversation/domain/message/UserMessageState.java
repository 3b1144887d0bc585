package app.support.conversation.domain.message;

/** Delivery state of a user's message. */
public enum UserMessageState {
    SENDING, SENT, UNSENT_RETRYABLE
}
