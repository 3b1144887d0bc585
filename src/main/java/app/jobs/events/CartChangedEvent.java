package app.jobs.events;

/**
 * Posted when a shopping cart was changed, so its screen re-reads it.
 */
public class CartChangedEvent {
}
