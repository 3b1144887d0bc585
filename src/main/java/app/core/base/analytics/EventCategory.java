package app.core.base.analytics;

/** A kind of analytics event. */
public interface EventCategory {
}
