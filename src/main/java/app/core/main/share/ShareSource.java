package app.core.main.share;

/** Where a share was started. */
public enum ShareSource {
    SCAN
}
