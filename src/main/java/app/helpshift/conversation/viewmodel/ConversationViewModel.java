/*
 * Drives a support conversation screen through a bot-led "pre-issue" flow that runs before a real
 * issue exists on the server. Incoming messages from addAll, initMessages and
 * fetchConversationMessages go through processNewMessages and processMessages. Those recompute
 * whether the bot flow is active, pick the latest bot input message and split combined
 * text/FAQ-plus-option messages in two. updateStateForConversation then decides whether the reply
 * box may show. User actions (sendTextMessage, onSkipClick, onOptionSelected, retryMessage)
 * validate input and submit conversationManager calls to background queues, and any ApiException
 * is routed through handlePreIssueError. The flag fields and preIssueMessage are shared between
 * these paths, and UI work is posted with scheduler.runOnUI behind checks that the view is
 * attached.
 */
package app.helpshift.conversation.viewmodel;

import app.support.common.exception.ApiException;
import app.support.common.exception.NetworkException;
import app.support.common.platform.AndroidConversationPreferences;
import app.support.common.platform.AndroidPlatform;
import app.support.common.platform.Platform;
import app.support.common.threading.SafeTask;
import app.support.common.threading.TaskScheduler;
import app.support.common.util.DateUtils;
import app.support.conversation.controller.ConversationController;
import app.support.conversation.domain.ConversationContext;
import app.support.conversation.domain.ConversationManager;
import android.text.TextUtils;
import app.support.conversation.domain.ConversationView;
import app.support.conversation.domain.message.AdminTextMessage;
import app.support.conversation.domain.message.AdminTextWithOptionInputMessage;
import app.support.conversation.domain.message.ConversationFooterState;
import app.support.conversation.domain.message.FaqListMessage;
import app.support.conversation.domain.message.FaqListWithOptionInputMessage;
import app.support.conversation.domain.message.Message;
import app.support.conversation.domain.message.MessageType;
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
import app.support.conversation.storage.ConversationPreferences;
import app.support.conversation.util.common.ConversationUtil;
import app.support.picker.ConversationFragment;
import app.support.picker.ReplyBaseView;
import app.support.picker.ReplyPickerView;
import app.support.ui.storage.ValueStore;
import android.util.Pair;
import app.support.widget.PillHelper;
import app.support.widget.ReplyFieldWidget;

import java.text.BreakIterator;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ConversationViewModel extends BaseConversationViewModel implements ConversationController.ConversationListener, PreIssueCallbacks {

    /**
     * Picker model built by handleOptionInput for option inputs that are not pills; each such call
     * replaces the previous model.
     */
    public OptionPickerModel optionPicker;

    /**
     * Defaults to true and is refreshed from the platform in triggerPreIssueCreation and
     * retryMessage. onCreateConversationFailure reads it to decide whether to show network error
     * 1.
     */
    public boolean hasInternetConnection = true;
    /**
     * Set by processMessages when the bot flow is active and a latest input message was found.
     * While it is true, updateStateForConversation leaves the reply box unforced and
     * onInboxPollFailure shows no network error.
     */
    public boolean messageLoadedFromPreIssue;

    /**
     * The bot input the user must answer now, either a TextInputMessage or an OptionInputMessage.
     * For combined admin-text or FAQ-list messages, it is the option half split off in
     * processMessages.
     */
    public Message preIssueMessage;

    /**
     * Recomputed from the message list on every processMessages call, and cleared directly when a
     * pre-issue is CLOSED.
     */
    public boolean preIssueCreationInProgress;
    /**
     * Makes addAll call handleSaveDraft once per bot flow after the first user message is sent. It
     * is reset whenever the flow is not in progress.
     */
    public boolean draftSavedInBotFlow;
    /**
     * Chooses between the two branches of init: build the bot flow in place, or hand off to the
     * navigator.
     */
    public boolean startsPreIssueFlow;
    /**
     * Set when a poll failure has shown network error 2, so that onInboxPollRecovered hides the
     * error only in that case and then clears the flag.
     */
    public boolean inboxPollScheduled;

    public ConversationViewModel(
        Platform platform,
        TaskScheduler scheduler,
        ConversationController controller,
        ConversationContext conversationContext,
        ConversationView renderer,
        boolean startsPreIssueFlow, boolean isMessagesApp) {
        super(platform, scheduler, controller, conversationContext, renderer,
            isMessagesApp);
        this.startsPreIssueFlow = startsPreIssueFlow;
    }

    /**
     * Static entry point used by the anonymous background tasks to forward an ApiException to this
     * instance before they rethrow it.
     */
    public static void notifyPreIssueError(ConversationViewModel viewModel, ApiException exception) {
        viewModel.handlePreIssueError(exception);
    }

    /**
     * Hides the reply field when a view is attached and hides the loading state. It then calls
     * updateReplyInput(false), which either re-renders a pending bot input or disables the send
     * button.
     */
    public final void cancelPendingPreIssue() {
        ConversationView conversationView = view;
        if (conversationView != null) {
            ((ReplyBaseView) conversationView).hideReplyField();
        }
        loadingState.setVisible(false);
        updateReplyInput(false);
    }

    public final void removePillOptions() {
        // Read into a local so the null check and the later use see the same list object.
        ConversationMessageList replyState = this.replyState;
        if (replyState == null) return;
        List<Message> storedMessages = replyState.messages;
        List<Message> existingMessages;
        if (storedMessages != null) {
            // The copy is iterated, so removeMessages can change the stored list without
            // disturbing the loop.
            existingMessages = new ArrayList<>(storedMessages);
        } else {
            existingMessages = new ArrayList<>();
        }

        List<Message> messagesToRemove =
            new ArrayList<>();
        // Only OPTION_INPUT entries are removed. The PickerVisibilityTask below is posted even
        // when the list is empty or replyState has no messages list.
        if (!existingMessages.isEmpty()) {
            for (Message message : existingMessages) {
                if (message.messageType == MessageType.OPTION_INPUT) {
                    messagesToRemove.add(message);

                }
            }

            this.replyState.removeMessages(messagesToRemove);
        }
        // Posted with false here, while onOptionSelected posts the same task with true for PICKER
        // inputs.
        scheduler.runOnUI(new PickerVisibilityTask(this, false));
    }

    /**
     * Decides whether the reply box is forced visible from the active conversation's state. The
     * result is passed to refreshReplyBoxVisibility, which still applies its own gates.
     */
    public final void updateStateForConversation() {
        Conversation issue = conversationStore.getActiveConversation();
        boolean showReplyBox = false;
        // A rejected issue clears the pending bot input and passes false. The three resolution
        // states also pass false without touching any widgets.
        if (issue.issueState == IssueState.REJECTED) {
            cancelPendingPreIssue();
        } else if (issue.issueState == IssueState.RESOLUTION_REQUESTED ||
            issue.issueState == IssueState.RESOLUTION_ACCEPTED ||
            issue.issueState == IssueState.COMPLETED_ISSUE_CREATED) {
                // No action
        } else if (preIssueCreationInProgress) {
            // The bot flow is active. When a bot input message was loaded, updateReplyInput
            // governs the input and the reply box is not forced.
            loadingState.setVisible(false);
            if (!messageLoadedFromPreIssue) {
                cancelPendingPreIssue();
                if (replyState != null) {
                    // The reply box is forced only if the last message is not an unsent user text
                    // or reply. For example, a trailing UserTextMessage in state SENDING gives
                    // false, and an empty message list gives true.
                    boolean lastMessageSent = true;
                    int messageCount = issue.messages.size();
                    if (messageCount > 0) {
                        Message lastMessage =
                            issue.messages.get(messageCount - 1);
                        if ((lastMessage instanceof UserTextMessage || lastMessage instanceof UserReplyMessage) &&
                                ((UserMessage) lastMessage).state != UserMessageState.SENT) {
                            lastMessageSent = false;
                        }
                    }
                    showReplyBox = lastMessageSent;
                } else {
                    showReplyBox = true;
                }
            }
        } else if (issue.isPreIssue() &&
            !TextUtils.isEmpty(issue.serverId)) {
            cancelPendingPreIssue();
            showReplyBox = true;
        }

        refreshReplyBoxVisibility(showReplyBox);
    }

    /**
     * Disables user replies when the batch contains user messages, then runs the batch through
     * processNewMessages so the parent adds the split and replaced list rather than the raw
     * collection.
     */
    @Override
    public void addAll(Collection<? extends Message> collection) {
        Conversation conversation = conversationStore.getActiveConversation();
        if (conversationManager.containsUserMessages(collection)) {
            conversationManager.setUserReplyEnabled(conversation, false);
        }
        List<Message> messages = processNewMessages(collection);
        if (preIssueCreationInProgress) {
            // Saves the draft once, the first time a user message is seen as sent during the bot
            // flow.
            if (!draftSavedInBotFlow && conversationManager.isUserMessageSent(conversation)) {
                handleSaveDraft();
                draftSavedInBotFlow = true;
            }
        } else {
            // Clearing the flag outside the flow lets a later bot flow save its draft again.
            draftSavedInBotFlow = false;
        }
        super.addAll(messages);
    }

    @Override
    public void onInboxPollRecovered() {
        // Hides the network error only if onInboxPollFailure showed it. The flag is cleared after
        // posting the hide task.
        if (inboxPollScheduled) {
            scheduler.runOnUI(new SafeTask() {
                @Override
                public void run() {
                    ConversationView conversationView = view;
                    if (conversationView != null) {
                        ((ReplyPickerView) conversationView).hideNetworkError();
                    }
                }
            });
            inboxPollScheduled = false;
        }
    }

    /**
     * Passes false, so the reply box stays visible only if the store's shouldShowReplyBox allows
     * it.
     */
    @Override
    public void onInboxPollFailure() {
        ConversationUtil.logWarn("Support_ConvsatnlVM", "On conversation inbox poll failure");
        refreshReplyBoxVisibility(false);

        // Network error 2 is shown only while the device is online, no bot input is loaded, the
        // conversation is in the bot flow or is a pre-issue, and it is still in progress.
        if (((AndroidPlatform) platform).isOnline()
            && !messageLoadedFromPreIssue
            && (preIssueCreationInProgress
            || conversationStore.getActiveConversation().isPreIssue())
            && conversationStore.getActiveConversation().isInProgress()) {
            scheduler.runOnUI(new SafeTask() {
                @Override
                public void run() {
                    ConversationView conversationView = view;
                    if (conversationView != null) {
                        ((ReplyPickerView) conversationView)
                            .showNetworkError(2);
                    }

                }
            });
            inboxPollScheduled = true;
        }
    }

    @Override
    public void onInboxPollSuccess() {
        // Re-runs updateReplyInput with the current enabled state, which re-renders a pending bot
        // input if there is one.
        updateReplyInput(replyFieldState.enabled);
    }

    /**
     * All work runs on the UI thread and is skipped if no view is attached. It refreshes the poll,
     * the view and the list, then hides any network error.
     */
    @Override
    public void onPreIssueCreationSuccess() {
        scheduler.runOnUI(new SafeTask() {
            @Override
            public void run() {
                if (view == null) return;
                ConversationUtil.logDebug("Support_ConvsatnlVM",
                    "Preissue creation success. Handing on UI.", null, null);
                repository.pollerScheduler.refreshPoll();
                refreshConversationView();
                ((ReplyBaseView) view).notifyRefreshList();
                // While the bot flow is active the bot input controls the input area, so the reply
                // box is forced only outside the flow.
                if (!preIssueCreationInProgress) {
                    refreshReplyBoxVisibility(true);
                }
                ((ReplyPickerView) view).hideNetworkError();
            }
        });
    }

    /**
     * The decision is made when the UI task runs, not when it is called, so the state read is
     * whatever it is at that moment.
     */
    public void refreshReplyBoxVisibility(boolean forceShow) {
        scheduler.runOnUI(new SafeTask() {
            @Override
            public void run() {
                if (view == null) return;
                // Both parts must hold. Example: an in-progress conversation where
                // shouldShowReplyBox is false and forceShow is true is shown; a resolved
                // conversation outside the bot flow is hidden even with forceShow true.
                boolean showReplyBox = (conversationStore.getActiveConversation().isInProgress()
                    || conversationManager.isInPreIssueFlow(conversationStore.getActiveConversation())
                    || preIssueCreationInProgress)
                    && (conversationStore.shouldShowReplyBox() || forceShow);
                setReplyBoxVisible(showReplyBox);
            }
        });
    }

    /**
     * Has two modes. With a pending bot input, outside the bot flow's loading state, it renders
     * that input on the UI thread and ignores the argument. Otherwise it sets the send button
     * state.
     */
    public void updateReplyInput(boolean sendButtonEnabled) {
        // Requires a pending bot input, an active bot flow and no loading in progress; any other
        // combination falls to the plain send-button update.
        if (preIssueMessage != null && preIssueCreationInProgress && !loading) {
            scheduler.runOnUI(new SafeTask() {
                @Override
                public void run() {
                    if (view == null)
                        return;
                    Message message = preIssueMessage;
                    if (message != null) {
                        // A text input message shows its text input, an option input message its options
                        int ordinal = message.messageType.ordinal();
                        // Bot input types other than TEXT_INPUT and OPTION_INPUT render nothing
                        // here.
                        if (message.messageType != MessageType.TEXT_INPUT) {
                            if (message.messageType != MessageType.OPTION_INPUT) {
                                return;
                            }
                            // For an option input the text field is hidden and the options are
                            // shown through handleOptionInput.
                            replyFieldState.setVisible(false);
                            handleOptionInput((OptionInputMessage) preIssueMessage);
                            return;
                        }
                        // The bot's text question takes an answer: sending is enabled.
                        replyFieldState.enabled = true;
                        replyFieldState.setVisible(true);
                        // The text input's settings are applied to the view after the field is
                        // made visible and enabled.
                        TextInputMessage inputMessage = (TextInputMessage) preIssueMessage;
                        ConversationView conversationView = view;
                        TextInput input = inputMessage.input;
                        ((ReplyPickerView) conversationView).applyInputState(input);
                    }
                }
            });
        } else {
            ReplyFieldWidget replyFieldState = this.replyFieldState;
            // Listeners are notified only when the enabled value actually changes.
            if (sendButtonEnabled != replyFieldState.enabled) {
                replyFieldState.enabled = sendButtonEnabled;
                replyFieldState.notifyChanged(replyFieldState);
            }
        }
    }

    @Override
    public void initPillHelper() {
        // processNewMessages later uses this helper to decide whether the loading state shows when
        // the bot flow ends.
        pillHelper = new PillHelper(config, repository);
    }

    /**
     * In the bot-flow branch, the input widgets are hidden and the footer is set to NONE. Then the
     * newest in-progress conversation, or a new local one, becomes active before its messages and
     * widgets are initialised.
     */
    @Override
    public void init() {
        super.init();
        if (startsPreIssueFlow) {
            replyFieldState.setVisible(false);
            resetFooterWidgets();
            replyBoxWidget.setVisible(false);
            selectionState.setState(ConversationFooterState.NONE);
            List<Conversation> conversations =
                repository.conversationDAO.readConversationsWithoutMessages(repository.user.localId);
            List<Conversation> inProgressConversations = new ArrayList<>();
            Conversation latestConversation = null;
            if (!conversations.isEmpty()) {
                for (Conversation conversation : conversations) {
                    // Conversations are read without messages, and each one is stamped with the
                    // current user's localId.
                    conversation.userLocalId = repository.user.localId;
                    if (conversation.isInProgress()) {
                        inProgressConversations.add(conversation);
                    }
                }
                if (!inProgressConversations.isEmpty()) {
                    // The last in-progress entry in DAO order is taken, and messages are read for
                    // that conversation alone.
                    latestConversation = inProgressConversations.get(inProgressConversations.size() - 1);
                    latestConversation.setMessageList(
                        repository.conversationDAO.readMessages(latestConversation.localId.longValue()));
                }
            }
            // If no conversation is in progress, a new local conversation is created.
            Conversation activeConversation =
                latestConversation == null ? repository.createLocalConversation() : latestConversation;
            conversationStore.setActiveConversation(activeConversation);
            // initMessages reads the active conversation, so setActiveConversation has to come
            // first.
            initMessages();
            initWidgets();
            refreshConversationView();
            ((ReplyBaseView) view).notifyRefreshList();
        } else {
            // Outside the bot flow, the view's host fragment is asked to navigate to a new
            // conversation.
            HashMap<String, Boolean> extraData = new HashMap<>();
            // Here startsPreIssueFlow is false, so !startsPreIssueFlow is true and the flag equals
            // config.isConversationalIssueFilingEnabled().
            boolean mismatch = !startsPreIssueFlow == config.isConversationalIssueFilingEnabled();
            extraData.put("create_new_pre_issue", mismatch);
            ReplyBaseView callbacks = (ReplyBaseView) view;
            ConversationFragment conversationFragment = (ConversationFragment) callbacks.conversationHost;
            conversationFragment.getSupportController().navigator.startNewConversation(extraData);
        }
    }

    /**
     * Skipping is possible for a text input only. The draft is saved, the input hidden and the
     * skipLabel sent as the reply with the skip flag true. The skip bubble is hidden for every
     * message type.
     */
    @Override
    public void onSkipClick() {
        resetReplyErrors();
        Message message = preIssueMessage;
        // preIssueMessage is captured in a local so that the background task uses the message that
        // was current when skip was tapped.
        if (message instanceof TextInputMessage) {
            handleSaveDraft();
            cancelPendingPreIssue();
            scheduler.backgroundQueue().submit(
                new SafeTask() {
                    @Override
                    public void run() {
                        TextInputMessage skipMessage = (TextInputMessage) message;

                        try {
                            conversationManager.sendTextInputReply(conversationStore.getActiveConversation(),
                                skipMessage.input.skipLabel,
                                skipMessage,
                                true);
                        } catch (ApiException e) {
                            // The error is reported and rethrown, so refreshReplyBoxVisibility is
                            // not reached after a failure.
                            notifyPreIssueError(ConversationViewModel.this, e);
                            throw e;
                        }
                        refreshReplyBoxVisibility(true);
                    }
                }).start();
        }
        ((ReplyPickerView) view).hideSkipBubble();
    }

    /**
     * Reply text comes from the repository first. If that is empty and no user message has been
     * sent, the user's saved draft is used, and after that the configured prefill text.
     */
    @Override
    public void prefillReplyBox() {
        String message = repository.getUserReplyText();
        Conversation termination = conversationStore.getActiveConversation();
        if (TextUtils.isEmpty(message) && !conversationManager.isUserMessageSent(termination)) {
            ConversationPreferences preferences = repository.conversationPreferences;
            long userLocalId = repository.user.localId;
            message = ((AndroidConversationPreferences) preferences).getDraftReply(userLocalId);
            if (TextUtils.isEmpty(message)) {
                message = config.getString("conversationPrefillText");
            }
        }
        // A null result leaves the reply field unchanged.
        if (message != null) {
            replyField.setText(message);
        }
    }

    /**
     * Has three paths. An unsynced conversation with a sent user message restores the last
     * message's state. An unsynced one with the auto-fill flag files the pre-issue at once. A
     * synced one is run through processNewMessages.
     */
    @Override
    public void initMessages() {
        super.initMessages();
        Conversation ongoing = conversationStore.getActiveConversation();
        // In this path the last message is inspected. A user message not yet SENT hides the reply
        // field, and one whose conversation is tracked in inProgressSends is marked SENDING again.
        if (!conversationManager.isSyncedWithServer(ongoing) && conversationManager.isUserMessageSent(ongoing)) {
            ArrayList<Message> messagesFromRepository =
                ongoing.messages;
            Message lastMessage =
                messagesFromRepository.get(
                    messagesFromRepository.size() - 1
                );
            if (lastMessage instanceof UserMessage) {
                UserMessage userMessage = (UserMessage) lastMessage;
                if (userMessage.state != UserMessageState.SENT) {
                    replyFieldState.setVisible(false);
                }
                long conversationLocalId = ongoing.localId;
                if (repository.inProgressSends.containsKey(conversationLocalId)) {
                    userMessage.updateState(UserMessageState.SENDING);
                }
            }
            return;
        }
        // Auto-filing needs the valueStore flag and a non-empty configured message. Otherwise
        // control falls through to the later steps.
        if (!conversationManager.isSyncedWithServer(ongoing)) {
            ValueStore valueStore = config.valueStore;
            Boolean defaultValue = false;
            Object storedValue = valueStore.values.get("autoFillFirstPreIssueMessage");
            // A missing key counts as false, and any stored value is cast to Boolean.
            if (storedValue != null ? (Boolean) storedValue : defaultValue) {
                String message = config.getString("initialUserMessageToAutoSendInPreissue");
                if (!TextUtils.isEmpty(message)) {
                    ConversationUtil.logDebug("Support_ConvsatnlVM", "Auto-filing preissue with client set user message.", null, null);
                    conversationManager.setAutoFilledFirstMessage(ongoing, true);
                    // retry is false, so triggerPreIssueCreation adds the configured text as the
                    // first user message.
                    triggerPreIssueCreation(message, false);
                    return;
                }
            }
        }

        // Processing restores preIssueCreationInProgress and preIssueMessage for a conversation
        // that already synced.
        if (conversationManager.isSyncedWithServer(ongoing)) {
            processNewMessages(ongoing.messages);
        }

        updateReplyInput(replyFieldState.enabled);

    }

    @Override
    public void add(Object item) {
        addMessage((Message) item);
    }

    /**
     * Messages are processed only for the active conversation while it is in the bot flow, with
     * the previous-flow flag passed as false. Other conversations get a plain copy.
     */
    @Override
    public List<Message> fetchConversationMessages(Conversation issue) {
        Conversation localIssue = conversationStore.getActiveConversation();
        if (localIssue.localId.equals(issue.localId)
            && conversationManager.isInPreIssueFlow(localIssue)) {
            return processMessages(issue.messages, false);
        }

        return new ArrayList<>(issue.messages);
    }

    /**
     * The reply-box state is updated before the parent adds the message.
     */
    @Override
    public void addMessage(Message message) {
        updateStateForConversation();
        super.addMessage(message);
    }

    /**
     * Copies the collection, recomputes the bot-flow flag and, when the flow is active, updates
     * preIssueMessage. A combined text/FAQ-plus-option message is replaced by its plain part, with
     * a pill option input inserted right after it.
     */
    public final List<Message> processMessages(
        Collection<? extends Message> messageCollection,
        boolean preIssueCreationInProgressPreviously) {
        List<Message> messages = new ArrayList<>(messageCollection);
        Conversation issue = conversationStore.getActiveConversation();

        // Recomputed on every call from the messages and the previous value.
        preIssueCreationInProgress = conversationManager.isPreIssueBotFlowActive(messages, preIssueCreationInProgressPreviously);

        if (preIssueCreationInProgress) {
            Message
                newPreIssueMessage =
                conversationManager.getLatestInputMessage(issue);

            //If both preissue message and new message are same then ignore.
            if (preIssueMessage != null
                && newPreIssueMessage != null
                && preIssueMessage.serverId.equals(
                newPreIssueMessage.serverId)) {
                // When the latest input has the same serverId as the one already held, the copy is
                // returned without splitting or removing pills.
                messageLoadedFromPreIssue = true;
                return messages;
            }

            if (newPreIssueMessage != null) {
                MessageType newMessageType =
                    newPreIssueMessage.messageType;
                // Only the two combined types are split. Any other input message becomes
                // preIssueMessage as it is.
                if (newMessageType == MessageType.ADMIN_TEXT_WITH_OPTION_INPUT
                    || newMessageType
                    == MessageType.FAQ_LIST_WITH_OPTION_INPUT) {
                    int newMessageIndex =
                        messages.indexOf(newPreIssueMessage);

                    // If the combined message is not in this batch, nothing is replaced and
                    // preIssueMessage keeps its previous value.
                    if (newMessageIndex != -1) {
                        Pair replaceMessagePair;
                        if (newPreIssueMessage.messageType == MessageType.ADMIN_TEXT_WITH_OPTION_INPUT) {
                            AdminTextWithOptionInputMessage adminTextWithOptionInputMessage =
                                (AdminTextWithOptionInputMessage) newPreIssueMessage;
                            Message replaceMessage =
                                new AdminTextMessage(adminTextWithOptionInputMessage);
                            Message displayMessage = new OptionInputMessage(adminTextWithOptionInputMessage);
                            displayMessage.scheduler = scheduler;
                            displayMessage.platform = platform;
                            replaceMessage.setDependencies(scheduler, platform);
                            replaceMessagePair = new Pair<>(replaceMessage, displayMessage);
                        } else {
                            FaqListWithOptionInputMessage faqListWithOptionInputMessage =
                                (FaqListWithOptionInputMessage) newPreIssueMessage;
                            Message replaceMessage =
                                new FaqListMessage(faqListWithOptionInputMessage);
                            Message displayMessage =
                                new OptionInputMessage(faqListWithOptionInputMessage);
                            displayMessage.scheduler = scheduler;
                            displayMessage.platform = platform;
                            replaceMessage.setDependencies(scheduler, platform);
                            replaceMessagePair = new Pair<>(replaceMessage, displayMessage);
                        }
                        Message displayMessage =
                            (Message) replaceMessagePair.second;
                        Message replaceMessage =
                            (Message) replaceMessagePair.first;
                        // The option half is stamped 1 ms after the plain half, so an epochTime of
                        // 1000 gives 1001. epochTime is parsed back from the formatted string, so
                        // the two fields agree at whatever precision the storage format keeps.
                        Date replaceMessageCreatedAt =
                            new Date(replaceMessage.epochTime + 1L);
                        String replaceMessageCreatedAtDate =
                            DateUtils.storageTimeFormat.format(replaceMessageCreatedAt);
                        long replaceMessageCreatedAtMillis =
                            DateUtils.convertToEpochTime(replaceMessageCreatedAtDate);
                        displayMessage.setCreatedAt(replaceMessageCreatedAtDate);
                        displayMessage.epochTime = replaceMessageCreatedAtMillis;
                        // The combined message is replaced in place by its plain admin-text or
                        // FAQ-list part.
                        messages.remove(newMessageIndex);
                        messages.add(newMessageIndex, (Message) replaceMessagePair.first);

                        Object pillMessage = replaceMessagePair.second;
                        // Only PILL inputs are inserted into the list. PICKER inputs are shown
                        // through handleOptionInput once they become preIssueMessage.
                        if (((OptionInputMessage) pillMessage).input.type
                            == OptionInput.Type.PILL) {
                            messages.add(newMessageIndex + 1,
                                (Message) pillMessage);
                        }

                        // The option half becomes the pending input whether it is a pill or a
                        // picker.
                        preIssueMessage =
                            (Message) replaceMessagePair.second;
                    }
                } else {
                    preIssueMessage = newPreIssueMessage;
                }
            } else {
                preIssueMessage = newPreIssueMessage;
            }

            // When an input message exists, removePillOptions drops OPTION_INPUT entries from the
            // displayed replyState list; the returned list keeps any pill inserted above.
            if (newPreIssueMessage != null) {
                //Remove pills options
                removePillOptions();
                messageLoadedFromPreIssue = true;
            } else {
                messageLoadedFromPreIssue = false;
            }
        } else {
            messageLoadedFromPreIssue = false;
        }

        return messages;
    }

    /**
     * Clears errors, saves the draft and hides the input before filing. The greeting text from
     * config is sent along with the user's message.
     */
    public void triggerPreIssueCreation(String message, final boolean retry) {
        ConversationUtil.logDebug("Support_ConvsatnlVM", "Trigger preissue creation. Retrying ? " + retry, null, null);
        resetReplyErrors();
        handleSaveDraft();
        cancelPendingPreIssue();

        final String prefillText =
            config.getString("conversationGreetingMessage");

        // On retry the first user message already exists from the earlier attempt, so it is not
        // added again.
        if (!retry) {
            conversationManager.addFirstUserMessage(conversationStore.getActiveConversation(), message);
        }

        // When offline, the failure callback runs directly and createPreIssue is never called.
        hasInternetConnection = ((AndroidPlatform) platform).isOnline();
        if (!hasInternetConnection) {
            onCreateConversationFailure(new Exception("No internet connection."));
            return;
        }

        // This view model is passed as the callback target for the filing result.
        repository.createPreIssue(conversationStore,
            prefillText, message, this);
    }

    /**
     * Validates and routes a typed reply. Before any user message is sent, it checks the minimum
     * length and files the pre-issue. Outside the bot flow, or when the pending input is not text,
     * it uses the parent's send. Otherwise it validates by keyboard type and sends a text-input
     * reply in the background.
     */
    @Override
    public void sendTextMessage(String message) {
        resetReplyErrors();
        boolean isValid = true;
        Conversation issue = conversationStore.getActiveConversation();

        if (!conversationManager.isUserMessageSent(
            issue)) {
            // Counts user-perceived characters with BreakIterator. For example, "e" plus a
            // combining accent counts as 1, not 2. A null message keeps -1 and so falls below any
            // non-negative minimum.
            int charCount = -1;
            if(message != null) {
                if (message.length() == 0) {
                    charCount = 0;
                } else {
                    BreakIterator boundary = BreakIterator.getCharacterInstance();
                    boundary.setText(message);
                    charCount = 0;
                    while (boundary.next() != BreakIterator.DONE) {
                        charCount++;
                    }
                }
            }
            if (charCount < config.getMinimumMessageLength()) {
                ((ReplyPickerView) view).showValidationError(1);
                return;
            } else if (TextUtils.isEmpty(issue.serverId)) {
                // Without a server id the conversation is not yet filed, so this first message
                // starts pre-issue creation instead of a normal send.
                resetReplyField();
                triggerPreIssueCreation(message, false);
                return;
            }
        }

        // Outside the bot flow, typed text goes through the normal send path.
        if (!preIssueCreationInProgress) {
            super.sendTextMessage(message);
            return;
        }

        Message reply = preIssueMessage;

        if (!(reply instanceof TextInputMessage)) {
            super.sendTextMessage(message);
            return;
        }

        final TextInputMessage skipMessage = (TextInputMessage) reply;
        TextInput messageMetadata = skipMessage.input;
        int inputType = messageMetadata.keyboardType;

        // keyboardType 2 is checked as an email, 3 against the number pattern and 4 as a date; any
        // other type accepts the text unchecked.
        if (inputType != 2) {
            if (inputType != 3) {
                if (inputType == 4) {
                    try {
                        // The trimmed text must parse with a full weekday-month-day-year pattern
                        // in the current locale, otherwise it is invalid.
                        DateUtils.getDateFormatter("EEEE, MMMM dd, yyyy",
                            messageMetadata.sdkContext.localeProvider.getCurrentLocale()).parse(message.trim());
                    } catch (ParseException e) {
                        isValid = false;
                    }
                }
            } else if (!TextUtils.isEmpty(message)) {
                if (ConversationUtil.numberPattern == null) {
                    // Compiled lazily on first use and cached on ConversationUtil. For example,
                    // "+12.5" and "42" match, while "-3" and "1,000" do not.
                    ConversationUtil.numberPattern = Pattern.compile("^[+]?\\p{N}+(\\.\\p{N}+)?$");
                }
                isValid = ConversationUtil.numberPattern.matcher(message).matches();
            } else {
                isValid = false;
            }
        } else {
            isValid = ConversationUtil.isValidEmail(message);
        }

        // The validation error code shown is the keyboardType itself.
        if (!isValid) {
            ((ReplyPickerView) view).showValidationError(messageMetadata.keyboardType);
            return;
        }

        ((ReplyPickerView) view).hideErrorReply();
        // The input is hidden and the field cleared before the background send, so the user cannot
        // submit the same answer twice from the field.
        cancelPendingPreIssue();
        resetReplyField();

        // An ApiException is reported and rethrown, and the reply box is forced visible only after
        // a successful send.
        scheduler.backgroundQueue().submit(
            new SafeTask() {
                @Override
                public void run() {
                    try {
                        conversationManager.sendTextInputReply(conversationStore.getActiveConversation(),
                            message,
                            skipMessage,
                            false);
                    } catch (ApiException e) {
                        notifyPreIssueError(ConversationViewModel.this, e);
                        throw e;
                    }
                    refreshReplyBoxVisibility(true);
                }
            }).start();
    }

    /**
     * Network error 1 appears only for a NetworkException while the device is offline. Other API
     * errors cause no UI change here.
     */
    public final void handlePreIssueError(ApiException exception) {
        if (exception.exceptionType instanceof NetworkException && !((AndroidPlatform) platform).isOnline()) {
            scheduler.runOnUI(new SafeTask() {
                @Override
                public void run() {
                    ConversationView conversationView = view;
                    if (conversationView != null) {
                        ((ReplyPickerView) conversationView).showNetworkError(1);
                    }
                }
            });
        }
    }

    /**
     * All work runs on the background queue. Refiling hops back to the UI thread because
     * triggerPreIssueCreation touches widgets.
     */
    @Override
    public void retryMessage(Message message) {
        scheduler.backgroundQueue().submit(
            new SafeTask() {
                @Override
                public void run() {
                    Conversation conversation = conversationStore.getActiveConversation();
                    hasInternetConnection = ((AndroidPlatform) platform).isOnline();
                    // An unsynced conversation is refiled with retry true after marking the
                    // message SENDING. Otherwise the message is resent only with an internet
                    // connection, and nothing happens while offline; once resent, the offline banner goes.
                    if (message instanceof UserMessage && !conversationManager.isSyncedWithServer(conversation)) {
                        ConversationUtil.logDebug("Support_ConvsatnlVM", "User retrying message to file preissue.", null, null);
                        ((UserMessage) message).updateState(UserMessageState.SENDING);
                        scheduler.runOnUI(new SafeTask() {
                            @Override
                            public void run() {
                                triggerPreIssueCreation(message.body, true);
                            }
                        });
                    } else if (hasInternetConnection) {
                        conversationManager.resendMessage(conversation, message);
                        // The reply box is forced only while the bot flow is in progress.
                        refreshReplyBoxVisibility(preIssueCreationInProgress);
                        scheduler.runOnUI(new SafeTask() {
                            @Override
                            public void run() {
                                if (view != null) ((ReplyPickerView) view).hideNetworkError();
                            }
                        });
                    }
                }
            }).start();
    }

    /**
     * Handles a chosen option. A pill is removed from the displayed list and the view is told its
     * index; the reply is then sent on the sync queue.
     */
    public void onOptionSelected(OptionInputMessage viewablePill,
                       OptionInput.Option action,
                       boolean shouldFetchLocalizedPill) {

        ConversationMessageList replyState = this.replyState;
        if (replyState == null)
            return;

        if (viewablePill.input.type == OptionInput.Type.PILL) {
            // The index is taken before removal so the view is notified at the pill's old
            // position.
            int pillIndex = replyState.messages.indexOf(viewablePill);
            this.replyState.removeMessages(Collections.singletonList(viewablePill));
            ((ReplyBaseView) this.view).notifyMessagesRemoved(pillIndex, 1);
        }

        resetReplyErrors();
        OptionInput.Type inputType = viewablePill.input.type;
        // A pill hides the pending input. A picker posts PickerVisibilityTask with true.
        if (inputType == OptionInput.Type.PILL) {
            cancelPendingPreIssue();
        } else if (inputType == OptionInput.Type.PICKER) {
            scheduler.runOnUI(new PickerVisibilityTask(this, true));
        }

        // An ApiException is reported and rethrown, so the visibility check after the call runs
        // only on success.
        scheduler.syncQueue.submit(
            new SafeTask() {
                @Override
                public void run() {
                    try {
                        conversationManager.sendOptionInputReply(conversationStore.getActiveConversation(),
                            viewablePill,
                            action,
                            shouldFetchLocalizedPill);
                    } catch (ApiException e) {
                        notifyPreIssueError(ConversationViewModel.this, e);
                        throw e;
                    }
                    // The reply box is forced only if the conversation is still in progress after
                    // the reply.
                    if (conversationStore.getActiveConversation().isInProgress()) {
                        refreshReplyBoxVisibility(true);
                    }
                }
            }).start();
    }

    /**
     * Wraps processMessages and handles transitions of the bot-flow flag for conversations that
     * are no longer pre-issues. It then always calls updateStateForConversation.
     */
    public final List<Message> processNewMessages(
        Collection<? extends Message> messageCollection) {
        Conversation issue = conversationStore.getActiveConversation();
        boolean preIssueCreationInProgressPreviously = preIssueCreationInProgress;
        List<Message> messages =
            processMessages(
                messageCollection,
                preIssueCreationInProgressPreviously);

        // Transitions are acted on only once the conversation has left the pre-issue state.
        if (!issue.isPreIssue()) {
            if (preIssueCreationInProgressPreviously
                && !preIssueCreationInProgress) {
                ConversationManager manager = conversationManager;
                // Leaving the bot flow restores the default reply setting, removes pills and
                // enables sending. On the UI thread, it lets pillHelper decide the loading state
                // and hides reply errors.
                manager.setUserReplyEnabled(issue, manager.isUserReplyEnabledByDefault(issue));
                removePillOptions();
                updateReplyInput(true);
                scheduler.runOnUI(new SafeTask() {
                    @Override
                    public void run() {
                        loadingState.setVisible(
                            pillHelper.shouldShowLoading(
                                conversationStore.getActiveConversation()));
                        ConversationView conversationView = view;
                        if (conversationView != null) {
                            ((ReplyPickerView) conversationView).hideErrorReply();
                        }
                    }
                });
            } else if (preIssueCreationInProgress
                && !preIssueCreationInProgressPreviously) {
                // Entering the bot flow disables free user replies until the flow ends.
                conversationManager.setUserReplyEnabled(issue, false);
            }
        }

        // Runs on every call so the reply box tracks the recomputed flags.
        updateStateForConversation();

        return messages;
    }

    /**
     * Non-pre-issue conversations use the parent's handling and hide loading during the bot flow.
     * For pre-issues, COMPLETED_ISSUE_CREATED clears pills and refreshes the reply state; CLOSED
     * ends the flow and offers a new conversation.
     */
    @Override
    public void onIssueStatusChange(IssueState state) {
        if (!conversationStore.getActiveConversation().isPreIssue()) {
            super.onIssueStatusChange(state);
            // The parent's handling may show loading, which the bot flow's own input replaces.
            if (preIssueCreationInProgress) {
                loadingState.setVisible(false);
            }
            return;
        }
        int ordinal = state.ordinal();
        if (state != IssueState.COMPLETED_ISSUE_CREATED) {
            if (state == IssueState.CLOSED) {
                messageLoadedFromPreIssue = false;
                // Closing ends the bot flow too.
                preIssueCreationInProgress = false;
                // The footer switches to offering a new conversation once the pre-issue is closed.
                updateConversationFooterState(ConversationFooterState.START_NEW_CONVERSATION);
                refreshFooterWidgets();
            }
        } else {
            // Once the issue is created, the bot inputs no longer apply, so the pills and the
            // loaded-input flag are cleared.
            messageLoadedFromPreIssue = false;
            removePillOptions();
            refreshReplyState();
            refreshFooterWidgets();
        }
        updateStateForConversation();
    }

    /**
     * Handled the same way as a pre-issue creation success.
     */
    @Override
    public void onCreateConversationSuccess(long conversationId) {
        onPreIssueCreationSuccess();
    }

    /**
     * On the UI thread the reply box is not forced, and the last displayed user message is marked
     * UNSENT_RETRYABLE so the user can retry it. Network error 1 is shown if the last connectivity
     * check found no connection.
     */
    @Override
    public void onCreateConversationFailure(Exception exception) {
        ConversationUtil.logError("Support_ConvsatnlVM", "Error filing a pre-issue", exception);
        scheduler.runOnUI(new SafeTask() {
            @Override
            public void run() {
                refreshReplyBoxVisibility(false);
                if (view != null) {
                    ConversationMessageList messageList = replyState;
                    // An empty list gives a null last message, and no state is changed.
                    int size = messageList.messages.size();
                    Message lastMessage;
                    if (size > 0) {
                        lastMessage = messageList.messages.get(size - 1);
                    } else {
                        lastMessage = null;
                    }
                    if (lastMessage instanceof UserMessage) {
                        ((UserMessage) lastMessage).updateState(UserMessageState.UNSENT_RETRYABLE);
                    }
                    // Reads the flag last set in triggerPreIssueCreation or retryMessage, not the
                    // current connectivity.
                    if (!hasInternetConnection) {
                        ((ReplyPickerView) view).showNetworkError(1);
                    }
                }
            }
        });
    }

    /**
     * Ignored when the new date is empty. Otherwise the owning conversation is found by localId
     * and its stored message date is updated in the background.
     */
    public void onMessageDateChanged(Message message, String previousDate,
                       String currentDate) {
        if (!TextUtils.isEmpty(currentDate)) {
            final Long messageLocalId = message.conversationLocalId;
            final String messageServerId = message.serverId;
            scheduler.backgroundQueue().submit(
                new SafeTask() {
                    @Override
                    public void run() {
                        Conversation conversation = null;
                        // Linear search over all conversations. If none matches, nothing is
                        // updated.
                        for (Conversation localIssue : conversationStore.getAllConversations()) {
                            if (localIssue.localId.equals(messageLocalId)) {
                                conversation = localIssue;
                                break;
                            }
                        }
                        if (conversation != null)
                            conversationManager.updateMessageDate(conversation, messageServerId, previousDate, currentDate);
                    }
                }).start();
        }
    }

    /**
     * A pill input is applied directly to the view. Any other option input gets a new
     * OptionPickerModel, and ShowOptionPickerTask is posted on the UI thread.
     */
    public final void handleOptionInput(OptionInputMessage viewablePill) {
        OptionInput messageMetadata =
            viewablePill.input;

        if (messageMetadata.type == OptionInput.Type.PILL) {
            ((ReplyPickerView) view).applyInputState(messageMetadata);
        } else {
            // Replaces any earlier picker model.
            optionPicker = new OptionPickerModel(scheduler, viewablePill, this);
            scheduler.runOnUI(
                new ShowOptionPickerTask(this, viewablePill));
        }
    }
}
