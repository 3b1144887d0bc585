package app.support.runtime;

import app.support.SupportCore;

/** Holds the support core installed by the application at start. */
public final class SupportHolder {
    public static SupportCore instance;

    private SupportHolder() {
    }
}
