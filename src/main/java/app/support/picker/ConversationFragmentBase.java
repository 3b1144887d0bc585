/*
 * Builds a support conversation screen in a fixed order: arguments, reply box, views, view model,
 * bindings, and last the model's start. Each observer on a view model widget copies that widget's
 * state onto one view. The reply text flows both ways: typing reaches the model through
 * onTextChanged, and model changes reach the field through its observer. Subclasses supply the
 * reply box, views and view model, and must also implement ConversationState and set callbacks to
 * a ReplyBaseView.
 */
package app.support.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.R;

import java.util.Collections;

import app.helpshift.conversation.viewmodel.BaseConversationViewModel;
import app.support.conversation.ConversationLayoutHolder;
import app.support.conversation.ListLayoutHost;
import app.support.conversation.domain.message.ConversationFooterState;

/**
 * A support conversation screen. On view creation it inflates the reply box, builds its views
 * (initViews) and view model (initModel), binds the view model's widgets to the views and starts
 * the model (init). Arguments: "create_new_pre_issue" (startsPreIssueFlow).
 */
public abstract class ConversationFragmentBase extends Fragment implements ConversationHost, ListLayoutHost {
    /**
     * Set by the subclass in initModel, and read by onViewCreated right after that call.
     */
    public BaseConversationViewModel viewModel;
    public Long conversationId;
    /**
     * Cast to ReplyBaseView when the reply enabled state changes, so it must hold one by then.
     */
    public Object callbacks;
    public boolean startsPreIssueFlow;
    private SupportController supportController;
    private ConversationLayoutHolder layoutHolder;

    public abstract void inflateReplyBox(View rootView);

    public abstract void initModel();

    public abstract void initViews(RecyclerView messagesList, View replyBox, View sendButton, View fragmentHolder);

    public abstract void onReturn();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__conversation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, startsPreIssueFlow keeps its current value, which is false for a new
        // fragment.
        if (args != null) {
            startsPreIssueFlow = args.getBoolean("create_new_pre_issue");
        }
        inflateReplyBox(view);
        RecyclerView messagesList = view.findViewById(R.id.hs__messagesList);
        messagesList.setLayoutManager(new LinearLayoutManager(getContext()));
        View replyBox = view.findViewById(R.id.hs__replyBox);
        EditText replyField = view.findViewById(R.id.hs__messageText);
        View sendButton = view.findViewById(R.id.hs__sendMessageBtn);
        View loading = view.findViewById(R.id.hs__loadingView);
        View footer = view.findViewById(R.id.hs__conversationFooter);
        initViews(messagesList, replyBox, sendButton, view);
        initModel();
        // The lambdas below capture this local, so they keep using this model even if the field is
        // reassigned later.
        BaseConversationViewModel model = viewModel;
        // The cast needs the concrete subclass to implement ConversationState, or it throws
        // ClassCastException.
        messagesList.setAdapter(new MessagesAdapter(model, (ConversationState) this));
        model.replyField.observers.add(widget -> {
            // setText fires the field's text watcher, which writes the text back to the model, so
            // skipping it when both texts already match keeps the two from echoing each other.
            if (!replyField.getText().toString().equals(model.replyField.getText())) {
                replyField.setText(model.replyField.getText());
            }
        });
        model.replyFieldState.observers.add(widget -> {
            replyField.setVisibility(model.replyFieldState.visible ? View.VISIBLE : View.GONE);
            // The send button and the reply view change only when the enabled state actually
            // changes.
            if (sendButton.isEnabled() != model.replyFieldState.enabled) {
                sendButton.setEnabled(model.replyFieldState.enabled);
                ((ReplyBaseView) callbacks).setReplyEnabled(model.replyFieldState.enabled);
            }
        });
        model.replyBoxWidget.observers.add(widget -> replyBox.setVisibility(model.replyBoxWidget.visible ? View.VISIBLE : View.GONE));
        model.loadingState.observers.add(widget -> loading.setVisibility(model.loadingState.visible ? View.VISIBLE : View.GONE));
        model.selectionState.observers.add(widget -> footer.setVisibility(
                model.selectionState.state == ConversationFooterState.START_NEW_CONVERSATION ? View.VISIBLE : View.GONE));
        replyField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ConversationFragmentBase.this.onTextChanged(s, start, before, count);
            }
        });
        sendButton.setOnClickListener(v -> onSendClicked());
        view.findViewById(R.id.hs__closeConversationBtn).setOnClickListener(v -> onCloseClicked());
        // A footer tap opens a new conversation and passes the config's conversational filing flag
        // under the same key this screen reads into startsPreIssueFlow.
        footer.setOnClickListener(v -> getSupportController().navigator.startNewConversation(
                Collections.singletonMap("create_new_pre_issue", model.config.isConversationalIssueFilingEnabled())));
        // Started last, so every observer above is already registered when the model first sets
        // its widgets.
        model.init();
    }

    /** The typed text becomes the view model's reply text (and the user's unsent text). */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the model's reply text and the repository's unsent text equal to the field's text.
        viewModel.replyField.takeText(s.toString());
        viewModel.repository.userReplyText = s.toString();
    }

    public ListLayoutHost getSupportFragment() {
        return this;
    }

    public SupportController getSupportController() {
        // Created on first use and kept, one per fragment.
        if (supportController == null) {
            supportController = new SupportController(this);
        }
        return supportController;
    }

    /** The screen fills its activity: it has no content layout of its own. */
    public ConversationLayoutHolder getLayoutHolder() {
        // Created on first use and kept for this fragment.
        if (layoutHolder == null) {
            layoutHolder = new ConversationLayoutHolder(this);
        }
        return layoutHolder;
    }
}
