package app.jobs.events;

/**
 * Posted when the current user's profile or market settings changed and screens should reload them.
 */
public class ProfileRefreshEvent {
}
