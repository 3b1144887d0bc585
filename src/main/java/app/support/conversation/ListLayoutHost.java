package app.support.conversation;

/** The fragment holding a conversation list. */
public interface ListLayoutHost {
}
