package app.core.conversation.message.input;

/** An input answered by choosing, not typing. */
public abstract class SelectFieldModel extends InputFieldModel {
}
