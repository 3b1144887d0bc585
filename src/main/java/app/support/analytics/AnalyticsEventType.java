package app.support.analytics;

/** Events the support screens report to the support service. */
public enum AnalyticsEventType {
    REPORTED_ISSUE
}
