package app.support;

/** The support chat core the app installs at start (SupportHolder.instance). */
public interface SupportCore {
}
