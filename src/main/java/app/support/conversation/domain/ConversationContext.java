package app.support.conversation.domain;

import java.util.Collections;

import app.support.conversation.domain.info.ConversationInfo;
import app.support.conversation.domain.model.Conversation;
import app.support.conversation.storage.ConversationRepository;

/** The conversation a screen shows, and (with history) the user's other conversations. */
public class ConversationContext {
    private final ConversationRepository repository;
    private final boolean showHistory;
    private Conversation active;

    public ConversationContext(ConversationRepository repository, boolean showHistory, Conversation active) {
        this.repository = repository;
        this.showHistory = showHistory;
        this.active = active;
    }

    public Conversation getActiveConversation() {
        return active;
    }

    public void setActiveConversation(Conversation conversation) {
        active = conversation;
    }

    /** The reply box shows while the active conversation takes replies. */
    public boolean shouldShowReplyBox() {
        return active != null && active.userReplyEnabled;
    }

    public Iterable<Conversation> getAllConversations() {
        if (showHistory) {
            return repository.conversationDAO.readConversationsWithoutMessages(repository.user.localId);
        }
        return active == null ? Collections.emptyList() : Collections.singletonList(active);
    }

    /** Ids of the active conversation: issueId once it is no pre-issue, else preIssueId. */
    public ConversationInfo getInfo() {
        if (active == null) {
            return new ConversationInfo(null, null, false);
        }
        return new ConversationInfo(active.isPreIssue() ? null : active.serverId,
                active.isPreIssue() ? active.serverId : null, active.isInProgress());
    }
}
