package app.support.widget;

/** A text of the screen, with a state (and detail) its view shows. */
public class TextWidget extends VisibilityWidget {
    private String text = "";
    public Object state;
    public String detail;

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
