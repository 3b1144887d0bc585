package app.support.widget;

/** The reply field: shown or not, and whether sending is enabled. */
public class ReplyFieldWidget extends VisibilityWidget {
    public boolean enabled = true;
}
