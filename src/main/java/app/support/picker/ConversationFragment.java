/*
 * Conversation screen that builds its ConversationViewModel from the shared support core and
 * forwards user actions to it. Sends run through the UI scheduler, while closing the flow runs on
 * the background queue. While resumed, the fragment is registered with the global
 * ListenerRegistry. Each resume resets the poller's backoff, records a reported-issue event if no
 * issue id exists yet, and starts a conversation poll. initViews creates the ReplyPickerView held
 * in callbacks, and later casts in onTextChanged rely on that.
 */
package app.support.picker;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.R;

import app.support.AndroidSupportCore;
import app.support.SupportCore;
import app.support.analytics.AnalyticsEventType;
import app.support.conversation.domain.ConversationView;
import app.support.conversation.domain.ConversationContext;
import app.support.conversation.domain.info.ConversationInfo;
import app.support.conversation.domain.message.FeedbackMessage;
import app.support.conversation.domain.message.InputMessage;
import app.support.conversation.domain.message.input.OptionInput.Option;
import app.helpshift.conversation.viewmodel.ConversationViewModel;
import app.support.conversation.viewmodel.FlowClosedTask;
import app.support.conversation.viewmodel.MessageSentTask;
import app.support.core.PollTask;
import app.support.core.Poller;
import app.support.core.retry.Backoff;
import app.support.events.registry.ListenerRegistry;
import app.support.events.registry.RegistryListener;
import app.support.feedback.FeedbackDialog;
import app.support.runtime.SupportHolder;

import android.text.TextUtils;

import java.util.HashMap;

public class ConversationFragment extends ConversationFragmentBase implements
        ConversationState, RegistryListener {
    /**
     * Filled from the "show_conv_history" argument in onViewCreated. It stays false when the
     * fragment has no arguments.
     */
    public boolean showConvHistory;

    @Override
    public void inflateReplyBox(View rootView) {
        ViewStub vs = (ViewStub) rootView.findViewById(R.id.replyBoxViewStub);
        vs.setLayoutResource(R.layout.hs__conversational_labelledreplyboxview);
        vs.inflate();
    }

    @Override
    public void initModel() {
        SupportCore sdk = SupportHolder.instance;
        boolean showConvHistory = this.showConvHistory;
        Long conversationLocalId = this.conversationId;
        ConversationView conversationCallbacks = (ConversationView) this.callbacks;
        boolean startsPreIssueFlow = this.startsPreIssueFlow;
        AndroidSupportCore supportCore = (AndroidSupportCore) sdk;
        // The conversation manager creates the model context from the history flag and the local
        // conversation id. The view model then receives that context together with the same
        // manager.
        ConversationContext modelFactory = supportCore.getConversationManager().createModel(showConvHistory, conversationLocalId);
        this.viewModel = new ConversationViewModel(supportCore.platform, supportCore.services, supportCore.getConversationManager(),
                modelFactory, conversationCallbacks, showConvHistory, startsPreIssueFlow);
    }

    @Override
    public void onSendClicked() {
        ConversationViewModel viewModel = (ConversationViewModel) this.viewModel;
        // Sending is posted to the UI thread as a MessageSentTask rather than run inline.
        viewModel.scheduler.runOnUI(new MessageSentTask(viewModel));
    }

    @Override
    public void onReturn() {
        this.viewModel.onStart();
    }

    @Override
    public void onCloseClicked() {
        ConversationViewModel viewModel = (ConversationViewModel) this.viewModel;
        // Closing runs off the UI thread: the task is submitted to the background queue and then
        // explicitly started.
        viewModel.scheduler.backgroundQueue().submit(new FlowClosedTask(viewModel)).start();
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause and registering after super.onResume means the
        // listener receives registry events only while the fragment is resumed.
        ListenerRegistry.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ListenerRegistry.getInstance().register(this);
        // Reset the poller's backoff to its initial value
        Backoff backoff = ((AndroidSupportCore) SupportHolder.instance).services.poller.pollState.backoff;
        // Both the current interval and the attempt count go back to their start, so polling after
        // a resume begins at the initial delay rather than one grown by earlier retries.
        backoff.currentValue = backoff.initialValue;
        backoff.attempts = 0;
        ConversationInfo preIssueModel = this.viewModel.infoProvider.getInfo();
        String issueId = preIssueModel.issueId;
        String preIssueId = preIssueModel.preIssueId;
        // The event is tracked only while no issue id exists. The metadata stays null unless a
        // pre-issue id is present; for example, preIssueId "7" gives {preissue_id=7}.
        if (TextUtils.isEmpty(issueId)) {
            HashMap<String, Object> mtdMetaData = null;
            if (!TextUtils.isEmpty(preIssueId)) {
                mtdMetaData = new HashMap<>();
                mtdMetaData.put("preissue_id", preIssueId);
            }
            this.viewModel.trackEvent(AnalyticsEventType.REPORTED_ISSUE, mtdMetaData);
        }
        Poller poller = ((AndroidSupportCore) SupportHolder.instance).services.poller;
        // A conversation-mode poll is submitted on each resume, after the backoff reset above, so
        // it starts at the initial interval.
        poller.domain.workScheduler.submit(new PollTask(poller, Poller.Mode.CONVERSATION)).start();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ((ReplyPickerView) callbacks).hideErrorReply();
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean createNewPreIssue = false;
        Bundle args = getArguments();
        if (args != null) {
            // initModel reads showConvHistory, so it is assigned here before super.onViewCreated
            // runs.
            showConvHistory = args.getBoolean("show_conv_history");
            createNewPreIssue = args.getBoolean("create_new_pre_issue");
        }

        super.onViewCreated(view, savedInstanceState);
        /*
         * If a new pre-issue was created and this fragment is not being
         * restored from a saved state, explicitly start the conversation model.
         */
        if (createNewPreIssue && savedInstanceState == null &&
                viewModel.infoProvider.getInfo().active) {
            // onReturn also calls onStart, whereas this path covers only a freshly created
            // pre-issue.
            viewModel.onStart();
        }
    }

    @Override
    public void initViews(RecyclerView messagesRcv,
                          View skipBubble,
                          View sendMsgButton,
                          View fragmentHolder) {
        // The fragment passes itself twice, filling two separate constructor roles of
        // ReplyPickerView.
        callbacks = new ReplyPickerView(getContext(), messagesRcv,
                                        getView(), skipBubble,
                                        this, sendMsgButton,
                                        fragmentHolder, getSupportFragment(), this);
    }

    @Override
    public void submitMessage(InputMessage message,
                              Option pillSelected,
                              boolean synchronous) {
        ((ConversationViewModel) viewModel).onOptionSelected((app.support.conversation.domain.message.OptionInputMessage) message, pillSelected,
                                                             synchronous);
    }

    @Override
    public void sendFeedback(FeedbackMessage message,
                             String feedbackType, String reason) {
        // Feedback goes through the support controller with just the type and reason, not through
        // the view model.
        getSupportController().submitFeedback(feedbackType, reason,
                               new FeedbackDialog.Callback() {
                               });

    }
}
