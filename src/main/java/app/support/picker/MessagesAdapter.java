/*
 * Binds each message of the view model's reply state to a row built in code: a text view and a
 * horizontal button strip inside a vertical LinearLayout. Option and feedback choices go out
 * through ConversationState, and a retry of a failed user message goes through the view model.
 */
package app.support.picker;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpshift.conversation.viewmodel.BaseConversationViewModel;
import app.support.conversation.domain.message.FeedbackMessage;
import app.support.conversation.domain.message.Message;
import app.support.conversation.domain.message.OptionInputMessage;
import app.support.conversation.domain.message.UserMessage;
import app.support.conversation.domain.message.UserMessageState;
import app.support.conversation.domain.message.input.OptionInput;

/**
 * Rows of the conversation: the text of each message (the user's on the right, a failed one tapped
 * to retry), with a button per option under pill options and feedback requests.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.Row> {
    /** A message row: its text and its buttons. */
    public static class Row extends RecyclerView.ViewHolder {
        final TextView body;
        final LinearLayout buttons;

        /**
         * The body goes first and the buttons sit under it, because the row is vertical.
         */
        Row(LinearLayout view) {
            super(view);
            body = new TextView(view.getContext());
            buttons = new LinearLayout(view.getContext());
            view.addView(body);
            view.addView(buttons);
        }
    }

    private final BaseConversationViewModel viewModel;
    private final ConversationState state;

    public MessagesAdapter(BaseConversationViewModel viewModel, ConversationState state) {
        this.viewModel = viewModel;
        this.state = state;
    }

    @Override
    public int getItemCount() {
        // Counts the live list, so any change to it needs a notify call before the rows show it.
        return viewModel.replyState.messages.size();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Row(view);
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        Message message = viewModel.replyState.messages.get(position);
        LinearLayout view = (LinearLayout) row.itemView;
        // User messages align to the end side, and all other messages to the start side.
        view.setGravity(message instanceof UserMessage ? Gravity.END : Gravity.START);
        row.body.setText(message.body);
        // A null or empty body hides the text view, so only the buttons show.
        row.body.setVisibility(message.body == null || message.body.isEmpty() ? View.GONE : View.VISIBLE);
        // Rows are recycled, so the previous message's tap listener and buttons are cleared before
        // this one is bound.
        row.body.setOnClickListener(null);
        row.buttons.removeAllViews();
        if (message instanceof UserMessage) {
            UserMessage userMessage = (UserMessage) message;
            // Each bind replaces the message's observer, and any change redraws the whole list
            // from the row's view thread.
            userMessage.observer = changed -> row.itemView.post(this::notifyDataSetChanged);
            // Any state other than SENT, such as UNSENT_RETRYABLE, shows at half opacity.
            row.body.setAlpha(userMessage.state == UserMessageState.SENT ? 1f : 0.5f);
            if (userMessage.state == UserMessageState.UNSENT_RETRYABLE) {
                // Only a retryable failure gets a tap that resends the message.
                row.body.setOnClickListener(v -> viewModel.retryMessage(message));
            }
        } else {
            row.body.setAlpha(1f);
        }
        if (message instanceof OptionInputMessage) {
            for (OptionInput.Option option : ((OptionInputMessage) message).input.options) {
                // One button per option, and a tap submits that option with skipped set to false.
                addButton(row, option.title, v -> state.submitMessage((OptionInputMessage) message, option, false));
            }
        } else if (message instanceof FeedbackMessage) {
            for (String type : ((FeedbackMessage) message).options) {
                // The feedback type text is both the button label and the value sent, and no
                // reason is sent.
                addButton(row, type, v -> state.sendFeedback((FeedbackMessage) message, type, null));
            }
        }
    }

    private static void addButton(Row row, String text, View.OnClickListener listener) {
        Button button = new Button(row.itemView.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        row.buttons.addView(button);
    }
}
