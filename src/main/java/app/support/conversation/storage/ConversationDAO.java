/*
 * Keeps conversations in an insertion-ordered map keyed by local ids it assigns itself. Every
 * method is synchronized on the DAO, so inserts and reads from different threads do not
 * interleave. Reads return new lists.
 */
package app.support.conversation.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.support.conversation.domain.message.Message;
import app.support.conversation.domain.model.Conversation;

/** The conversations kept on the device (in memory while the app runs), oldest first. */
public class ConversationDAO {
    private final Map<Long, Conversation> conversations = new LinkedHashMap<>();
    private long nextId = 1;

    public synchronized void insert(Conversation conversation) {
        // Ids start at 1 and grow by one per insert; inserting the same object twice stores it
        // under two ids.
        conversation.localId = nextId++;
        conversations.put(conversation.localId, conversation);
    }

    /** The user's conversations (messages are read with readMessages). */
    public synchronized List<Conversation> readConversationsWithoutMessages(long userLocalId) {
        List<Conversation> result = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (conversation.userLocalId == userLocalId) {
                result.add(conversation);
            }
        }
        return result;
    }

    public synchronized List<Message> readMessages(long conversationLocalId) {
        Conversation conversation = conversations.get(conversationLocalId);
        // An unknown id gives an empty list. The list is a copy, so later additions to
        // conversation.messages do not show in it, though the Message objects are shared.
        return conversation == null ? new ArrayList<>() : new ArrayList<>(conversation.messages);
    }
}
