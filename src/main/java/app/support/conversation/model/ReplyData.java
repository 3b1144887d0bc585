package app.support.conversation.model;

/** What the user's reply carries besides its text. */
public class ReplyData {
}
