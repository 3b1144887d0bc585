package app.jobs.events;

/**
 * Asks the market tab to load its market band again.
 */
public class MarketReloadEvent {
}
