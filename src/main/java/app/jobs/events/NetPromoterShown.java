package app.jobs.events;

/**
 * Posted when fetching the net promoter prompt was given up.
 */
public class NetPromoterShown {
}
