package app.support.conversation.storage;

/** Saved reply drafts, by user. */
public interface ConversationPreferences {
    String getDraftReply(long userLocalId);

    void setDraftReply(long userLocalId, String text);
}
