package app.jobs.events;

/**
 * Posted when the current user's wine data download has finished.
 */
public class WineDataEvent {
}
