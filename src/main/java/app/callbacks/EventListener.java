package app.callbacks;

/**
 * A listener that can be used as type for lambda functions
 */
public interface EventListener {
    /**
     * Takes no arguments and returns nothing, so any no-argument lambda fits.
     */
    void onEvent();
}
