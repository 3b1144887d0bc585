package supportchat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the support chat's remote service (an outside service, not served to this
 * project): an in-memory store of conversations. It files pre-issues, keeps every message and
 * feedback the app sends and hands back what it holds. The agent or bot side (a person, or a test)
 * adds its messages and changes a conversation's state through the same store; the service
 * answers nothing by itself. While {@link #reachable} is false every app call fails with an
 * IOException, as without a connection.
 */
public final class SupportChatServer {

    /** One message of a conversation, as the service stores it. */
    public static final class Record {
        public String id;
        /** user_text, user_reply, admin_text, faq_list, admin_text_with_option_input,
         * faq_list_with_option_input, text_input or feedback. */
        public String type;
        public String body;
        /** Storage time, yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (UTC). */
        public String createdAt;
        /** For a user reply: the id of the input message it answers. */
        public String replyTo;
        public boolean skipped;
        /** Input asked for by an agent message: "pill" or "picker" options, or a text keyboard. */
        public String optionType;
        public final List<String> options = new ArrayList<>();
        public String inputLabel;
        public String placeholder;
        public String skipLabel;
        public int keyboardType;
        public boolean required;
    }

    /** A conversation filed by a user. */
    public static final class Conversation {
        public final String id;
        public final String userId;
        public String state = "new";
        public boolean autoFilledFirstMessage;
        public final List<Record> messages = new ArrayList<>();
        /** Feedback given: {type, reason}. */
        public final List<String[]> feedback = new ArrayList<>();

        Conversation(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private static SupportChatServer instance = new SupportChatServer();

    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    /** Analytics events the app reported: {event, metadata}. */
    public final List<Object[]> events = new ArrayList<>();
    public volatile boolean reachable = true;
    private long lastTime;
    private int nextId = 1;

    /** The running service. */
    public static SupportChatServer get() {
        return instance;
    }

    /** Starts the service afresh, holding no conversations. */
    public static SupportChatServer start() {
        instance = new SupportChatServer();
        return instance;
    }

    private void check() throws IOException {
        if (!reachable) {
            throw new IOException("support service unreachable");
        }
    }

    private Conversation find(String id) throws IOException {
        Conversation conversation = conversations.get(id);
        if (conversation == null) {
            throw new IOException("no conversation " + id);
        }
        return conversation;
    }

    private Record stamp(Conversation conversation, Record record) {
        long now = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = now;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        record.id = "m" + (nextId++);
        record.createdAt = format.format(new Date(now));
        conversation.messages.add(record);
        return record;
    }

    private static Record copy(Record r) {
        Record c = new Record();
        c.id = r.id;
        c.type = r.type;
        c.body = r.body;
        c.createdAt = r.createdAt;
        c.replyTo = r.replyTo;
        c.skipped = r.skipped;
        c.optionType = r.optionType;
        c.options.addAll(r.options);
        c.inputLabel = r.inputLabel;
        c.placeholder = r.placeholder;
        c.skipLabel = r.skipLabel;
        c.keyboardType = r.keyboardType;
        c.required = r.required;
        return c;
    }

    /**
     * Files a pre-issue for the user: the greeting (when given) as the first agent message, then
     * the user's message. Returns the new conversation's messages; the conversation id is
     * {@link #conversationOf(String)} of any of them.
     */
    public synchronized List<Record> createPreIssue(String userId, String greeting, String message, boolean autoFilled) throws IOException {
        check();
        Conversation conversation = new Conversation("c" + (nextId++), userId);
        conversation.autoFilledFirstMessage = autoFilled;
        conversations.put(conversation.id, conversation);
        if (greeting != null && !greeting.isEmpty()) {
            Record record = new Record();
            record.type = "admin_text";
            record.body = greeting;
            stamp(conversation, record);
        }
        Record record = new Record();
        record.type = "user_text";
        record.body = message;
        stamp(conversation, record);
        return messages(conversation.id);
    }

    /** The id of the conversation holding the message. */
    public synchronized String conversationOf(String messageId) {
        for (Conversation conversation : conversations.values()) {
            for (Record record : conversation.messages) {
                if (record.id.equals(messageId)) {
                    return conversation.id;
                }
            }
        }
        return null;
    }

    /** Copies of all messages of the conversation, oldest first. */
    public synchronized List<Record> messages(String conversationId) throws IOException {
        check();
        List<Record> copies = new ArrayList<>();
        for (Record record : find(conversationId).messages) {
            copies.add(copy(record));
        }
        return copies;
    }

    /** The conversation's state (new, resolution_requested, closed, ...). */
    public synchronized String state(String conversationId) throws IOException {
        check();
        return find(conversationId).state;
    }

    /**
     * Stores a user message (type user_text or user_reply) and returns a copy of it; a closed
     * conversation takes none.
     */
    public synchronized Record send(String conversationId, String type, String body, String replyTo, boolean skipped) throws IOException {
        check();
        if ("closed".equals(find(conversationId).state)) {
            throw new IOException("conversation " + conversationId + " is closed");
        }
        Record record = new Record();
        record.type = type;
        record.body = body;
        record.replyTo = replyTo;
        record.skipped = skipped;
        return copy(stamp(find(conversationId), record));
    }

    /** The user closes the conversation. */
    public synchronized void close(String conversationId) throws IOException {
        check();
        find(conversationId).state = "closed";
    }

    /** Stores the user's feedback on the conversation. */
    public synchronized void feedback(String conversationId, String type, String reason) throws IOException {
        check();
        find(conversationId).feedback.add(new String[]{type, reason});
    }

    /** Records an analytics event of the app. */
    public synchronized void track(String event, Map<String, Object> metadata) throws IOException {
        check();
        events.add(new Object[]{event, metadata == null ? null : new HashMap<>(metadata)});
    }

    // The agent's (or bot's) side.

    /** Adds the agent's message (its id and time are set here) and returns it. */
    public synchronized Record addAgentMessage(String conversationId, Record record) throws IOException {
        return stamp(find(conversationId), record);
    }

    /** The stored conversations, oldest first. */
    public synchronized List<Conversation> conversations() {
        return new ArrayList<>(conversations.values());
    }
}
