package app.jobs.events;

/**
 * Posted when the current user's label scans changed.
 */
public class ScanEvent {
}
