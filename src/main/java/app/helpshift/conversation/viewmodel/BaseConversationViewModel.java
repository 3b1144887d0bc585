package app.helpshift.conversation.viewmodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import app.support.SupportConfig;
import app.support.analytics.AnalyticsEventType;
import app.support.common.exception.ApiException;
import app.support.common.platform.Platform;
import app.support.common.threading.SafeTask;
import app.support.common.threading.TaskScheduler;
import app.support.conversation.controller.ConversationController;
import app.support.conversation.domain.ConversationContext;
import app.support.conversation.domain.ConversationManager;
import app.support.conversation.domain.ConversationView;
import app.support.conversation.domain.message.ConversationFooterState;
import app.support.conversation.domain.message.Message;
import app.support.conversation.domain.model.Conversation;
import app.support.conversation.states.IssueState;
import app.support.conversation.storage.ConversationRepository;
import app.support.widget.DataWidget;
import app.support.widget.PillHelper;
import app.support.widget.ReplyFieldWidget;
import app.support.widget.TextWidget;
import app.support.widget.VisibilityWidget;

/**
 * View model of a conversation screen: the listed messages (replyState) and the screen's widgets
 * (reply field and its text, reply box, loading row, footer), which the view observes. It hears
 * the conversation's changes from the conversation manager once init() has run.
 */
public abstract class BaseConversationViewModel implements ConversationController.ConversationListener {
    public ConversationView view;
    public final Platform platform;
    public final TaskScheduler scheduler;
    public final ConversationManager conversationManager;
    public final ConversationRepository repository;
    public final SupportConfig config;
    /** The shown conversation; also answers getInfo() for the screen. */
    public final ConversationContext conversationStore;
    public final ConversationContext infoProvider;
    public final ConversationMessageList replyState = new ConversationMessageList();
    public final ReplyFieldWidget replyFieldState = new ReplyFieldWidget();
    public final TextWidget replyField = new TextWidget();
    public final VisibilityWidget replyBoxWidget = new VisibilityWidget();
    public final VisibilityWidget loadingState = new VisibilityWidget();
    public final DataWidget selectionState = new DataWidget();
    public PillHelper pillHelper;
    public boolean loading;

    public BaseConversationViewModel(Platform platform, TaskScheduler scheduler, ConversationController controller,
                                     ConversationContext conversationContext, ConversationView renderer, boolean isMessagesApp) {
        this.platform = platform;
        this.scheduler = scheduler;
        this.conversationManager = controller.manager;
        this.repository = controller.repository;
        this.config = controller.config;
        this.conversationStore = conversationContext;
        this.infoProvider = conversationContext;
        this.view = renderer;
        initPillHelper();
    }

    public abstract void initPillHelper();

    public abstract void prefillReplyBox();

    public abstract void onSkipClick();

    public abstract void retryMessage(Message message);

    public abstract void handlePreIssueError(ApiException exception);

    /** Starts hearing the conversation manager's changes of the shown conversation. */
    public void init() {
        conversationManager.listener = this;
        conversationManager.store = conversationStore;
    }

    /** Shows the active conversation: the reply field prefilled, the list redrawn. */
    public void onStart() {
        prefillReplyBox();
        view.notifyRefreshList();
    }

    /** Lists the active conversation's messages. */
    public void initMessages() {
        replyState.messages = new ArrayList<>(fetchConversationMessages(conversationStore.getActiveConversation()));
    }

    /** Sets the widgets from the active conversation. */
    public void initWidgets() {
        Conversation conversation = conversationStore.getActiveConversation();
        replyFieldState.enabled = conversation.userReplyEnabled;
        replyFieldState.setVisible(true);
        setReplyBoxVisible(conversation.isInProgress() && conversationStore.shouldShowReplyBox());
        updateConversationFooterState(conversation.isInProgress()
                ? ConversationFooterState.NONE : ConversationFooterState.START_NEW_CONVERSATION);
        loadingState.setVisible(pillHelper.shouldShowLoading(conversation));
    }

    /** Lists the active conversation's messages again. */
    public void refreshConversationView() {
        initMessages();
        loadingState.setVisible(pillHelper.shouldShowLoading(conversationStore.getActiveConversation()));
    }

    public void setReplyBoxVisible(boolean visible) {
        replyBoxWidget.setVisible(visible);
    }

    public void resetFooterWidgets() {
        loadingState.setVisible(false);
        selectionState.setState(ConversationFooterState.NONE);
    }

    /** Redraws the footer from its state. */
    public void refreshFooterWidgets() {
        selectionState.notifyChanged(selectionState);
    }

    /** Sending follows whether the active conversation takes replies. */
    public void refreshReplyState() {
        replyFieldState.enabled = conversationStore.getActiveConversation().userReplyEnabled;
        replyFieldState.notifyChanged(replyFieldState);
    }

    public void updateConversationFooterState(ConversationFooterState state) {
        selectionState.setState(state);
    }

    /** Keeps the reply field's text as the user's draft. */
    public void handleSaveDraft() {
        repository.conversationPreferences.setDraftReply(repository.user.localId, replyField.getText());
    }

    public void resetReplyErrors() {
        scheduler.runOnUI(new SafeTask() {
            @Override
            public void run() {
                if (view != null) {
                    view.hideErrorReply();
                }
            }
        });
    }

    /** Empties the reply field and forgets the draft. */
    public void resetReplyField() {
        replyField.setText("");
        repository.userReplyText = null;
        repository.conversationPreferences.setDraftReply(repository.user.localId, null);
    }

    @Override
    public void addAll(Collection<? extends Message> messages) {
        replyState.messages.addAll(messages);
        loadingState.setVisible(pillHelper.shouldShowLoading(conversationStore.getActiveConversation()));
        if (view != null) {
            view.notifyRefreshList();
        }
    }

    public void addMessage(Message message) {
        replyState.messages.add(message);
        if (view != null) {
            view.notifyRefreshList();
        }
    }

    public List<Message> fetchConversationMessages(Conversation conversation) {
        return new ArrayList<>(conversation.messages);
    }

    /** Sends a typed message of a filed conversation in the background; a failure is reported as a pre-issue's is. */
    public void sendTextMessage(String message) {
        Conversation conversation = conversationStore.getActiveConversation();
        resetReplyField();
        scheduler.backgroundQueue().submit(new SafeTask() {
            @Override
            public void run() {
                try {
                    conversationManager.sendTextMessage(conversation, message);
                } catch (ApiException e) {
                    handlePreIssueError(e);
                    throw e;
                }
            }
        }).start();
    }

    /** A conversation that is no longer in progress offers a new one and takes no replies. */
    @Override
    public void onIssueStatusChange(IssueState state) {
        boolean inProgress = conversationStore.getActiveConversation().isInProgress();
        updateConversationFooterState(inProgress ? ConversationFooterState.NONE : ConversationFooterState.START_NEW_CONVERSATION);
        setReplyBoxVisible(inProgress && conversationStore.shouldShowReplyBox());
    }

    /** Reports the event to the support service in the background. */
    public void trackEvent(AnalyticsEventType type, HashMap<String, Object> metadata) {
        scheduler.backgroundQueue().submit(new SafeTask() {
            @Override
            public void run() {
                conversationManager.track(type.name(), metadata);
            }
        }).start();
    }
}
