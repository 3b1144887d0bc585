package app.support.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.support.common.threading.SafeTask;
import app.support.common.threading.TaskScheduler;
import app.support.conversation.controller.ConversationController;
import app.support.conversation.domain.ConversationManager;
import app.support.conversation.domain.message.Message;
import app.support.conversation.domain.model.Conversation;
import app.support.conversation.states.IssueState;
import app.support.core.retry.Backoff;
import supportchat.SupportChatServer;

/**
 * Fetches the shown conversation from the support service and hands what changed (new messages,
 * message times, the state) to the conversation manager's listener on the UI thread, with the
 * inbox poll outcome: success, failure, or recovery after a failure.
 */
public class Poller {
    /** What is polled. */
    public enum Mode {
        CONVERSATION
    }

    /** The delay state between polls. */
    public static class PollState {
        public final Backoff backoff = new Backoff(3000, 60000);
    }

    public final PollState pollState = new PollState();
    public final TaskScheduler domain;
    private final ConversationManager manager;
    volatile int chain;
    private boolean failed;

    public Poller(TaskScheduler domain, ConversationManager manager) {
        this.domain = domain;
        this.manager = manager;
    }

    /** Polls now (once, besides the running chain), with the backoff back at its start. */
    public void refreshPoll() {
        pollState.backoff.currentValue = pollState.backoff.initialValue;
        domain.workScheduler.submit(new SafeTask() {
            @Override
            public void run() {
                poll(Mode.CONVERSATION);
            }
        }).start();
    }

    /** Fetches the active conversation (if the service knows it) and delivers the changes. */
    public void poll(Mode mode) {
        ConversationController.ConversationListener listener = manager.listener;
        Conversation conversation = manager.store == null ? null : manager.store.getActiveConversation();
        if (listener == null || conversation == null || conversation.serverId == null) {
            return;
        }
        List<SupportChatServer.Record> records;
        String state;
        try {
            records = SupportChatServer.get().messages(conversation.serverId);
            state = SupportChatServer.get().state(conversation.serverId);
        } catch (IOException e) {
            failed = true;
            domain.runOnUI(new SafeTask() {
                @Override
                public void run() {
                    listener.onInboxPollFailure();
                }
            });
            return;
        }
        boolean recovered = failed;
        failed = false;
        domain.runOnUI(new SafeTask() {
            @Override
            public void run() {
                if (recovered) {
                    listener.onInboxPollRecovered();
                }
                List<Message> added = new ArrayList<>();
                for (SupportChatServer.Record record : records) {
                    Message known = null;
                    for (Message message : conversation.messages) {
                        if (record.id.equals(message.serverId)) {
                            known = message;
                        }
                    }
                    if (known == null) {
                        added.add(manager.toMessage(conversation, record));
                    } else if (known.createdAt != null && !known.createdAt.equals(record.createdAt)) {
                        listener.onMessageDateChanged(known, known.createdAt, record.createdAt);
                    }
                }
                if (!added.isEmpty()) {
                    conversation.messages.addAll(added);
                    listener.addAll(added);
                }
                IssueState issueState = IssueState.valueOf(state.toUpperCase(Locale.ROOT));
                if (issueState != conversation.issueState) {
                    conversation.issueState = issueState;
                    if (issueState == IssueState.COMPLETED_ISSUE_CREATED) {
                        // The pre-issue is filed as an issue: replies follow the default rule,
                        // which the view model's issue-created step reads; then it is no pre-issue.
                        manager.setUserReplyEnabled(conversation, manager.isUserReplyEnabledByDefault(conversation));
                    }
                    listener.onIssueStatusChange(issueState);
                    conversation.preIssue &= issueState != IssueState.COMPLETED_ISSUE_CREATED;
                }
                listener.onInboxPollSuccess();
            }
        });
    }
}
