package app.jobs.events;

/**
 * Posted when the current user's wines changed.
 */
public class VintageChangedEvent {
}
