package app.support.conversation.domain.message;

/** What the conversation screen shows under the messages. */
public enum ConversationFooterState {
    NONE, START_NEW_CONVERSATION
}
