package app.core.main.camera;

/** How many pictures the import screen takes: one label, or several labels to compare. */
public enum ImportMode {
    SINGLE, COMPARE
}
