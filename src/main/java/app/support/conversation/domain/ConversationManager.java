/*
 * Holds the per-conversation rules and the calls to the support service, changing Conversation
 * objects in place. Each user message follows one path: send gives it ids and dependencies, posts
 * its addition to the list and the listener to the UI thread, then deliver calls the service at
 * once in the calling thread. On an IOException, deliver keeps the reply data in unsentReplies for
 * resendMessage, marks the message retryable and throws ApiException. listener and poller are used
 * without null checks, so they must be set before any sending or closing call.
 */
package app.support.conversation.domain;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import app.support.AndroidSupportCore;
import app.support.common.exception.ApiException;
import app.support.common.exception.NetworkException;
import app.support.common.threading.SafeTask;
import app.support.common.threading.TaskScheduler;
import app.support.conversation.controller.ConversationController;
import app.support.conversation.domain.message.AdminTextMessage;
import app.support.conversation.domain.message.AdminTextWithOptionInputMessage;
import app.support.conversation.domain.message.FaqListMessage;
import app.support.conversation.domain.message.FaqListWithOptionInputMessage;
import app.support.conversation.domain.message.FeedbackMessage;
import app.support.conversation.domain.message.Message;
import app.support.conversation.domain.message.OptionInputMessage;
import app.support.conversation.domain.message.TextInputMessage;
import app.support.conversation.domain.message.UserMessage;
import app.support.conversation.domain.message.UserMessageState;
import app.support.conversation.domain.message.UserReplyMessage;
import app.support.conversation.domain.message.UserTextMessage;
import app.support.conversation.domain.message.input.OptionInput;
import app.support.conversation.domain.message.input.TextInput;
import app.support.conversation.domain.model.Conversation;
import app.support.conversation.states.IssueState;
import app.support.conversation.util.common.ConversationUtil;
import app.support.core.Poller;
import supportchat.SupportChatServer;

/**
 * Conversation rules and the calls to the support service: user messages and replies (shown at
 * once, then sent in the caller's thread), closing, feedback, and reading the service's messages.
 * listener and store are the shown conversation's view model and model.
 */
public class ConversationManager {
    /**
     * Called from tasks posted through scheduler.runOnUI, and directly by addFirstUserMessage.
     */
    public ConversationController.ConversationListener listener;
    public ConversationContext store;
    /**
     * refreshPoll runs after each delivery that succeeds.
     */
    public Poller poller;
    private final TaskScheduler scheduler;
    private final AndroidSupportCore core;
    /** Input id and skip flag of each message that failed to send, for its resend. */
    private final Map<UserMessage, Object[]> unsentReplies = Collections.synchronizedMap(new IdentityHashMap<>());

    public ConversationManager(TaskScheduler scheduler, AndroidSupportCore core) {
        this.scheduler = scheduler;
        this.core = core;
    }

    /**
     * Stops at the first UserMessage; an empty collection gives false.
     */
    public boolean containsUserMessages(Collection<? extends Message> messages) {
        for (Message message : messages) {
            if (message instanceof UserMessage) {
                return true;
            }
        }
        return false;
    }

    public void setUserReplyEnabled(Conversation conversation, boolean enabled) {
        conversation.userReplyEnabled = enabled;
    }

    /** True once the user has written in the conversation. */
    public boolean isUserMessageSent(Conversation conversation) {
        return containsUserMessages(conversation.messages);
    }

    /**
     * A conversation takes replies by default exactly while it is in progress, so a CLOSED or
     * REJECTED one gives false.
     */
    public boolean isUserReplyEnabledByDefault(Conversation conversation) {
        return conversation.isInProgress();
    }

    public boolean isSyncedWithServer(Conversation conversation) {
        return conversation.serverId != null;
    }

    public void setAutoFilledFirstMessage(Conversation conversation, boolean autoFilled) {
        conversation.autoFilledFirstMessage = autoFilled;
    }

    /**
     * True for a pre-issue until it is resolved, rejected or closed.
     */
    public boolean isInPreIssueFlow(Conversation conversation) {
        return conversation.isPreIssue() && conversation.isInProgress();
    }

    /**
     * AdminTextWithOptionInputMessage and FaqListWithOptionInputMessage do not extend
     * InputMessage, so all four types are listed here; FeedbackMessage does not count as input.
     */
    private static boolean isInput(Message message) {
        return message instanceof TextInputMessage || message instanceof OptionInputMessage
                || message instanceof AdminTextWithOptionInputMessage || message instanceof FaqListWithOptionInputMessage;
    }

    /**
     * Whether the bot asks for input after these messages: a bot input message starts (or keeps)
     * the flow, any other agent message ends it, user messages leave it as it was.
     */
    public boolean isPreIssueBotFlowActive(List<Message> messages, boolean previouslyActive) {
        // Example: [TextInputMessage, UserReplyMessage, AdminTextMessage] with previouslyActive
        // false goes true, stays true, then false. An empty list returns previouslyActive
        // unchanged.
        boolean active = previouslyActive;
        for (Message message : messages) {
            if (isInput(message)) {
                active = true;
            } else if (!(message instanceof UserMessage)) {
                active = false;
            }
        }
        return active;
    }

    /** The bot's last input message, unless the user wrote after it. */
    public Message getLatestInputMessage(Conversation conversation) {
        // Walks from the newest message back, so the first UserMessage met ends the search with
        // null.
        for (int i = conversation.messages.size() - 1; i >= 0; i--) {
            Message message = conversation.messages.get(i);
            if (message instanceof UserMessage) {
                return null;
            }
            if (isInput(message)) {
                return message;
            }
        }
        return null;
    }

    /** Shows the user's first message (sent when the conversation is filed). */
    public void addFirstUserMessage(Conversation conversation, String text) {
        // The message is only shown here and is not sent; it keeps the SENDING state that
        // UserMessage starts with.
        UserTextMessage message = new UserTextMessage(text);
        message.conversationLocalId = conversation.localId;
        conversation.messages.add(message);
        // Unlike send, this adds the message and notifies the listener in the calling thread, not
        // through scheduler.runOnUI.
        listener.add(message);
    }

    /** Sends the answer (or the skip) to the bot's text question. Throws ApiException. */
    public void sendTextInputReply(Conversation conversation, String text, TextInputMessage input, boolean skipped) {
        // The question's serverId goes as replyTo, linking the answer to the question it belongs
        // to.
        send(conversation, new UserReplyMessage(text), "user_reply", input.serverId, skipped);
    }

    /** Sends the chosen option (or the skip) of the bot's options. Throws ApiException. */
    public void sendOptionInputReply(Conversation conversation, OptionInputMessage input, OptionInput.Option option, boolean skipped) {
        // Example: option "Yes" with skipped false sends "Yes"; a skip or a null option sends the
        // input's skipLabel instead.
        String text = skipped || option == null ? input.input.skipLabel : option.title;
        send(conversation, new UserReplyMessage(text), "user_reply", input.serverId, skipped);
    }

    /** Sends a typed message of a filed conversation. Throws ApiException. */
    public void sendTextMessage(Conversation conversation, String text) {
        // A plain message has no replyTo and is never a skip; it goes under conversation.serverId.
        send(conversation, new UserTextMessage(text), "user_text", null, false);
    }

    private void send(Conversation conversation, UserMessage message, String type, String replyTo, boolean skipped) {
        message.conversationLocalId = conversation.localId;
        message.setDependencies(scheduler, core.platform);
        // The addition is posted to the UI thread while delivery runs at once below, so the row
        // appears in state SENDING and deliver then moves it on.
        scheduler.runOnUI(new SafeTask() {
            @Override
            public void run() {
                conversation.messages.add(message);
                listener.addAll(Collections.singletonList(message));
            }
        });
        deliver(conversation, message, type, replyTo, skipped);
    }

    private void deliver(Conversation conversation, UserMessage message, String type, String replyTo, boolean skipped) {
        try {
            // setCreatedAt also derives epochTime from the service's time, which becomes 0 when it
            // does not parse.
            SupportChatServer.Record record = SupportChatServer.get().send(conversation.serverId, type, message.body, replyTo, skipped);
            message.serverId = record.id;
            message.setCreatedAt(record.createdAt);
            message.updateState(UserMessageState.SENT);
            // A delivered message needs no resend data, including one that succeeded on a retry.
            unsentReplies.remove(message);
        } catch (IOException e) {
            // Keyed by identity, so two messages with the same text keep separate entries; the
            // array is read back by resendMessage as [replyTo, skipped].
            unsentReplies.put(message, new Object[]{replyTo, skipped});
            message.updateState(UserMessageState.UNSENT_RETRYABLE);
            // The finally block still posts its reset, and the refreshPoll below is skipped
            // because this throw leaves the method.
            throw new ApiException(new NetworkException(e));
        } finally {
            // Delivered or not: replies follow the default rule again (after the listener's own
            // update), and a filed issue's screen shows its reply box by that rule.
            scheduler.runOnUI(new SafeTask() {
                @Override
                public void run() {
                    setUserReplyEnabled(conversation, isUserReplyEnabledByDefault(conversation));
                    if (!conversation.isPreIssue()) {
                        listener.onIssueStatusChange(conversation.issueState);
                    }
                }
            });
        }
        // Reached only after a successful send, since a failure has already thrown.
        poller.refreshPoll();
    }

    /** Sends a failed user message again. Throws ApiException. */
    public void resendMessage(Conversation conversation, Message message) {
        // Messages that are not user messages are ignored with no error.
        if (message instanceof UserMessage) {
            UserMessage userMessage = (UserMessage) message;
            // The row shows SENDING again before the retry blocks on the service.
            userMessage.updateState(UserMessageState.SENDING);
            Object[] reply = unsentReplies.get(userMessage);
            // Without a saved entry, for example a plain text message, replyTo is null and skipped
            // is false.
            String replyTo = reply != null ? (String) reply[0] : null;
            boolean skipped = reply != null && (Boolean) reply[1];
            // The type follows the class: a UserReplyMessage goes as "user_reply", any other user
            // message as "user_text".
            deliver(conversation, userMessage, userMessage instanceof UserReplyMessage ? "user_reply" : "user_text", replyTo, skipped);
        }
    }

    /** Sets the time the service now gives the message. */
    public void updateMessageDate(Conversation conversation, String serverId, String previousDate, String currentDate) {
        for (Message message : conversation.messages) {
            // Every message with that serverId is updated; a null serverId matches none.
            if (serverId != null && serverId.equals(message.serverId)) {
                message.setCreatedAt(currentDate);
            }
        }
    }

    /** Closes the conversation (with the service once filed); it then takes no replies. */
    public void closeConversation(Conversation conversation) {
        // A pre-issue with no serverId yet is closed on the device only.
        if (conversation.serverId != null) {
            try {
                SupportChatServer.get().close(conversation.serverId);
            } catch (IOException e) {
                // Throws before any local change, so on failure the reply flag and issue state
                // stay as they were.
                throw new ApiException(new NetworkException(e));
            }
        }
        // The reply flag changes at once in the calling thread; the state and the listener call
        // are posted to the UI thread.
        conversation.userReplyEnabled = false;
        scheduler.runOnUI(new SafeTask() {
            @Override
            public void run() {
                conversation.issueState = IssueState.CLOSED;
                listener.onIssueStatusChange(IssueState.CLOSED);
            }
        });
    }

    /** Sends the user's feedback on the conversation. Throws ApiException. */
    public void sendFeedback(Conversation conversation, String type, String reason) {
        try {
            // Sends under conversation.serverId as it stands, which is null before filing.
            SupportChatServer.get().feedback(conversation.serverId, type, reason);
        } catch (IOException e) {
            throw new ApiException(new NetworkException(e));
        }
    }

    /** Reports an analytics event to the support service (dropped when it cannot be reached). */
    public void track(String event, Map<String, Object> metadata) {
        try {
            SupportChatServer.get().track(event, metadata);
        } catch (IOException e) {
            // A failure is only logged; the caller gets no exception.
            ConversationUtil.logWarn("Support_ConvManager", "Event not reported: " + event);
        }
    }

    /** The message a service record stands for. */
    public Message toMessage(Conversation conversation, SupportChatServer.Record record) {
        Message message;
        // Any type not listed, including agent text, becomes an AdminTextMessage.
        switch (record.type) {
            case "user_text":
            case "user_reply":
                // Both user types come back marked SENT, since the service already holds them.
                UserMessage userMessage = "user_text".equals(record.type)
                        ? new UserTextMessage(record.body) : new UserReplyMessage(record.body);
                userMessage.state = UserMessageState.SENT;
                message = userMessage;
                break;
            case "admin_text_with_option_input":
                message = new AdminTextWithOptionInputMessage(record.body, optionInput(record));
                break;
            case "faq_list_with_option_input":
                message = new FaqListWithOptionInputMessage(record.body, optionInput(record));
                break;
            case "faq_list":
                message = new FaqListMessage(record.body);
                break;
            case "text_input":
                // The bot's settings are copied field by field, and core is attached so dates can
                // be read in its locale.
                TextInput input = new TextInput();
                input.label = record.inputLabel;
                input.placeholder = record.placeholder;
                input.keyboardType = record.keyboardType;
                input.required = record.required;
                input.skipLabel = record.skipLabel;
                input.sdkContext = core;
                message = new TextInputMessage(record.body, input);
                break;
            case "feedback":
                // The record's options are the feedback types the user can choose from.
                message = new FeedbackMessage(record.body, record.options);
                break;
            default:
                message = new AdminTextMessage(record.body);
                break;
        }
        // Set for every type after the switch, so each message gets its id, conversation, time and
        // dependencies.
        message.serverId = record.id;
        message.conversationLocalId = conversation.localId;
        message.setCreatedAt(record.createdAt);
        message.setDependencies(scheduler, core.platform);
        return message;
    }

    private static OptionInput optionInput(SupportChatServer.Record record) {
        OptionInput input = new OptionInput();
        // "picker".equals also covers a null optionType, which becomes PILL like any other value.
        input.type = "picker".equals(record.optionType) ? OptionInput.Type.PICKER : OptionInput.Type.PILL;
        // Options keep the service's order.
        for (String option : record.options) {
            input.options.add(new OptionInput.Option(option));
        }
        input.inputLabel = record.inputLabel;
        input.required = record.required;
        input.skipLabel = record.skipLabel;
        return input;
    }
}
