package app.core.main.camera;

/** How many pictures the import screen takes. */
public enum ImportMode {
    SINGLE
}
