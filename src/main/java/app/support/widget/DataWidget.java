package app.support.widget;

/** A state of the screen (the footer's). */
public class DataWidget extends VisibilityWidget {
    public Object state;

    public void setState(Object state) {
        this.state = state;
        notifyChanged(this);
    }
}
