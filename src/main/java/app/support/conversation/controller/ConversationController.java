package app.support.conversation.controller;

import java.util.Collection;

import app.support.SupportConfig;
import app.support.conversation.domain.ConversationContext;
import app.support.conversation.domain.ConversationManager;
import app.support.conversation.domain.message.Message;
import app.support.conversation.domain.model.Conversation;
import app.support.conversation.states.IssueState;
import app.support.conversation.storage.ConversationRepository;
import com.soltator.android.CoreApplication;

/** Entry to the user's conversations: builds the model a conversation screen shows. */
public class ConversationController {
    /** Hears what changed in the shown conversation (on the UI thread). */
    public interface ConversationListener {
        void add(Object message);

        void addAll(Collection<? extends Message> messages);

        void onIssueStatusChange(IssueState state);

        void onMessageDateChanged(Message message, String previousDate, String currentDate);

        void onInboxPollSuccess();

        void onInboxPollFailure();

        void onInboxPollRecovered();
    }

    public final ConversationRepository repository;
    public final ConversationManager manager;
    public final SupportConfig config;

    public ConversationController(ConversationRepository repository, ConversationManager manager, SupportConfig config) {
        this.repository = repository;
        this.manager = manager;
        this.config = config;
    }

    /**
     * The model of a screen for the signed-in user: the conversation of the local id (none
     * without one), with the user's other conversations when showConvHistory is set.
     */
    public ConversationContext createModel(boolean showConvHistory, Long conversationLocalId) {
        repository.user = new ConversationRepository.User(CoreApplication.getCurrentUserId());
        Conversation active = null;
        for (Conversation conversation : repository.conversationDAO.readConversationsWithoutMessages(repository.user.localId)) {
            if (conversation.localId.equals(conversationLocalId)) {
                active = conversation;
            }
        }
        return new ConversationContext(repository, showConvHistory, active);
    }
}
