package app.support.widget;

import app.support.conversation.model.ReplyData;

/** A state of the screen, with the reply data it goes with. */
public class DataWidget extends VisibilityWidget {
    public ReplyData data;
    public Object state;

    public void setState(Object state) {
        this.state = state;
        notifyChanged(this);
    }
}
