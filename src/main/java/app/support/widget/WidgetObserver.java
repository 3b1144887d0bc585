package app.support.widget;

/** Hears a change of a widget (or message) it observes. */
public interface WidgetObserver {
    void onEvent(Object o);
}
