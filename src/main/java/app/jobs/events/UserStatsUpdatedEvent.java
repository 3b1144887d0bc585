package app.jobs.events;

/**
 * Posted when the current user's statistics (such as followings) changed.
 */
public class UserStatsUpdatedEvent {
}
