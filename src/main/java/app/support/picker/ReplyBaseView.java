package app.support.picker;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.R;

import app.support.conversation.ListLayoutHost;
import app.support.conversation.domain.ConversationView;

/**
 * The conversation screen's views the view model draws on: the message list and the reply box
 * with its reply field. conversationHost is the screen's fragment.
 */
public abstract class ReplyBaseView implements ConversationView {
    public final Context context;
    public final RecyclerView listView;
    public final View rootView;
    public final View replyBox;
    public final EditText replyField;
    public final ConversationHost conversationHost;

    public ReplyBaseView(Context context, RecyclerView listView, View rootView, View replyBox, ConversationHost conversationHost,
                         View divider, View optionsContainer, ListLayoutHost listLayoutHost) {
        this.context = context;
        this.listView = listView;
        this.rootView = rootView;
        this.replyBox = replyBox;
        this.replyField = replyBox.findViewById(R.id.hs__messageText);
        this.conversationHost = conversationHost;
    }

    public abstract void setReplyEnabled(boolean canReply);

    /** Empties the reply field. */
    public void resetReply() {
        replyField.setText("");
    }

    /** The plain reply box has no label. */
    public void hideReplyLabel() {
    }

    /** Takes the focus (and the keyboard) from the reply field. */
    public void resetInput() {
        replyField.clearFocus();
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(replyField.getWindowToken(), 0);
        }
    }

    /** The plain reply box has no picker. */
    public void dismissPicker() {
    }

    /** Hides the reply box (from any thread). */
    public void hideReplyField() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            replyBox.setVisibility(View.GONE);
        } else {
            replyBox.post(() -> replyBox.setVisibility(View.GONE));
        }
    }

    @Override
    public void notifyRefreshList() {
        RecyclerView.Adapter<?> adapter = listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() > 0) {
                listView.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    public void notifyMessagesRemoved(int start, int count) {
        RecyclerView.Adapter<?> adapter = listView.getAdapter();
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(start, count);
        }
    }
}
