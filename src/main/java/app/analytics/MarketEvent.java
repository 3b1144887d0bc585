package app.analytics;

/**
 * The analytics events that screens and jobs report through CoreApplication.
 */
public class MarketEvent {

    public enum AnalyticsEvent {
    }
}
