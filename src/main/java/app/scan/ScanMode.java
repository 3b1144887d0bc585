package app.scan;

/**
 * What a scanned image shows: one wine label, a wine list, or one of several labels scanned to
 * compare them (the quick-compare list).
 */
public enum ScanMode {
    SINGLE, WINE_LIST, COMPARE
}
