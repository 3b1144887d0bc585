package app.analytics;

import app.core.base.analytics.EventCategory;

/** Kinds of analytics event reported with attributes (CoreApplication.onAnalyticsEvent). */
public enum AnalyticsType implements EventCategory {
    INITIATE_CHECKOUT,
    FIRST_SCAN
}
