package app.helpshift.conversation.viewmodel;

import java.util.ArrayList;
import java.util.List;

import app.support.conversation.domain.message.Message;

/** The messages the conversation screen lists, in order. */
public class ConversationMessageList {
    public List<Message> messages = new ArrayList<>();

    public void removeMessages(List<Message> removed) {
        messages.removeAll(removed);
    }
}
