package app.support.widget;

import app.support.SupportConfig;
import app.support.conversation.domain.model.Conversation;
import app.support.conversation.storage.ConversationRepository;

/** Decides when the conversation shows its loading row. */
public class PillHelper {
    private final ConversationRepository repository;

    public PillHelper(SupportConfig config, ConversationRepository repository) {
        this.repository = repository;
    }

    /** While the conversation's first message is being filed. */
    public boolean shouldShowLoading(Conversation conversation) {
        return conversation != null && repository.inProgressSends.containsKey(conversation.localId);
    }
}
