package app.jobs.events;

/**
 * Asks the activity feed to load its first page again.
 */
public class FeedRefreshEvent {
}
