package app.core.events;

/**
 * Posted by the country promo band when it has loaded; shown tells whether it has a message.
 */
public class BazookaBandLoadedEvent {

    public final boolean shown;

    public BazookaBandLoadedEvent(boolean shown) {
        this.shown = shown;
    }
}
