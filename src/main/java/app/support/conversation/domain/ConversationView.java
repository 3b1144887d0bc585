package app.support.conversation.domain;

/** The screen a conversation view model draws on. */
public interface ConversationView {
    void notifyRefreshList();

    void hideErrorReply();
}
