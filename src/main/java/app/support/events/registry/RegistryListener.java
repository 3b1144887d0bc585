package app.support.events.registry;

/** A support screen that is in front of the user. */
public interface RegistryListener {
}
