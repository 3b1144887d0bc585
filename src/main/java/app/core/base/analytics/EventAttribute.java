package app.core.base.analytics;

/** One attribute reported with an analytics event. */
public interface EventAttribute {
}
