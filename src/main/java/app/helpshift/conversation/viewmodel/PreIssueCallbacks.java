package app.helpshift.conversation.viewmodel;

/** Hears how filing a pre-issue with the support service went. */
public interface PreIssueCallbacks {
    void onCreateConversationSuccess(long conversationId);

    void onCreateConversationFailure(Exception exception);

    void onPreIssueCreationSuccess();
}
