package app.analytics;

import app.core.base.analytics.EventAttribute;

/** One name/value pair reported with an analytics event, with the two flags callers pass. */
public class AnalyticsAttribute implements EventAttribute {
    public final String name;
    public final String value;
    public final boolean first;
    public final boolean second;

    public AnalyticsAttribute(String name, String value, boolean first, boolean second) {
        this.name = name;
        this.value = value;
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
