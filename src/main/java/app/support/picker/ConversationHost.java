package app.support.picker;

/** The conversation screen, as its reply box reaches it. */
public interface ConversationHost {
    void onSendClicked();

    void onCloseClicked();

    void onTextChanged(CharSequence s, int start, int before, int count);
}
