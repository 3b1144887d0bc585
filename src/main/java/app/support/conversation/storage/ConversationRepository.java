package app.support.conversation.storage;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.helpshift.conversation.viewmodel.PreIssueCallbacks;
import app.support.common.threading.SafeTask;
import app.support.common.threading.TaskScheduler;
import app.support.conversation.domain.ConversationContext;
import app.support.conversation.domain.message.Message;
import app.support.conversation.domain.message.UserMessage;
import app.support.conversation.domain.message.UserMessageState;
import app.support.conversation.domain.model.Conversation;
import app.support.core.Poller;
import supportchat.SupportChatServer;

/** The signed-in user's conversations on the device, and the filing of new ones. */
public class ConversationRepository {
    /** The user the conversations belong to (the app's signed-in user id). */
    public static class User {
        public final long localId;

        public User(long localId) {
            this.localId = localId;
        }
    }

    public final ConversationDAO conversationDAO = new ConversationDAO();
    public final ConversationPreferences conversationPreferences;
    /** First messages being filed, by conversation local id. */
    public final Map<Long, Message> inProgressSends = new ConcurrentHashMap<>();
    public User user = new User(0);
    public Poller pollerScheduler;
    /** What the user typed in the reply field and has not sent, while the app runs. */
    public volatile String userReplyText;
    private final TaskScheduler scheduler;

    public ConversationRepository(ConversationPreferences conversationPreferences, TaskScheduler scheduler) {
        this.conversationPreferences = conversationPreferences;
        this.scheduler = scheduler;
    }

    /** A new pre-issue of the user, stored on the device only. */
    public Conversation createLocalConversation() {
        Conversation conversation = new Conversation();
        conversation.userLocalId = user.localId;
        conversationDAO.insert(conversation);
        return conversation;
    }

    public String getUserReplyText() {
        return userReplyText;
    }

    /**
     * Files the active conversation with the support service in the background: the greeting and
     * the user's first message. On success the conversation and that message get their server ids
     * and the callbacks hear onCreateConversationSuccess, else onCreateConversationFailure.
     */
    public void createPreIssue(ConversationContext store, String greeting, String message, PreIssueCallbacks callbacks) {
        Conversation conversation = store.getActiveConversation();
        UserMessage first = null;
        for (Message candidate : conversation.messages) {
            if (candidate instanceof UserMessage) {
                first = (UserMessage) candidate;
            }
        }
        UserMessage firstMessage = first;
        if (firstMessage != null) {
            inProgressSends.put(conversation.localId, firstMessage);
        }
        scheduler.backgroundQueue().submit(new SafeTask() {
            @Override
            public void run() {
                try {
                    List<SupportChatServer.Record> records = SupportChatServer.get().createPreIssue(
                            String.valueOf(conversation.userLocalId), greeting, message, conversation.autoFilledFirstMessage);
                    SupportChatServer.Record sent = records.get(records.size() - 1);
                    conversation.serverId = SupportChatServer.get().conversationOf(sent.id);
                    if (firstMessage != null) {
                        firstMessage.serverId = sent.id;
                        firstMessage.setCreatedAt(sent.createdAt);
                        firstMessage.updateState(UserMessageState.SENT);
                    }
                    inProgressSends.remove(conversation.localId);
                    callbacks.onCreateConversationSuccess(conversation.localId);
                } catch (IOException e) {
                    inProgressSends.remove(conversation.localId);
                    callbacks.onCreateConversationFailure(e);
                }
            }
        }).start();
    }
}
