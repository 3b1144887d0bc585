package app.core.conversation.message.input;

/** An input the reply box is shaped for. */
public abstract class InputFieldModel {
}
