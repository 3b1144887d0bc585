/*
 * Message subclass constructors pass one of these kinds to the Message constructor.
 */
package app.support.conversation.domain.message;

/** Kinds of conversation messages. */
public enum MessageType {
    USER_TEXT, USER_REPLY, ADMIN_TEXT, FAQ_LIST, ADMIN_TEXT_WITH_OPTION_INPUT, FAQ_LIST_WITH_OPTION_INPUT,
    OPTION_INPUT, TEXT_INPUT, FEEDBACK
}
