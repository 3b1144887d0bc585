package app.scan;

/**
 * What a scanned image shows: one wine label, or a wine list.
 */
public enum ScanMode {
    SINGLE, WINE_LIST
}
