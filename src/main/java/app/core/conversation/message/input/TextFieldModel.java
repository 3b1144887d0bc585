package app.core.conversation.message.input;

/** A typed input: keyboardType 1 text, 2 email, 3 number, 4 date. */
public class TextFieldModel extends InputFieldModel {
    public String label;
    public String placeholder;
    public int keyboardType;
    public boolean required;
    public String skipLabel;
}
