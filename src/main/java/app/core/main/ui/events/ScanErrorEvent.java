package app.core.main.ui.events;

/** A label scan could not go on; the message says why. */
public class ScanErrorEvent {
    public final String message;

    public ScanErrorEvent(String message) {
        this.message = message;
    }
}
