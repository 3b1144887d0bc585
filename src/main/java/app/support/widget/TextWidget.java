package app.support.widget;

/** A text of the screen (the reply field's). */
public class TextWidget extends VisibilityWidget {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        notifyChanged(this);
    }

    /** Takes what the user typed, without telling the observers (the field already shows it). */
    public void takeText(String text) {
        this.text = text == null ? "" : text;
    }
}
