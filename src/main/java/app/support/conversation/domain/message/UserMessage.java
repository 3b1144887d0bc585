package app.support.conversation.domain.message;

import app.support.widget.WidgetObserver;

/** A message the user sent; its observer (the row showing it) hears of state changes. */
public abstract class UserMessage extends Message {
    public UserMessageState state = UserMessageState.SENDING;
    public WidgetObserver observer;

    protected UserMessage(MessageType messageType, String body) {
        super(messageType, body);
    }

    public void updateState(UserMessageState state) {
        this.state = state;
        if (observer != null) {
            observer.onEvent(this);
        }
    }
}
