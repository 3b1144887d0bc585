package com.android.vivino.jsonModels;

/** How a scanned image is read: one label, or a listed wine list. */
public enum Mode {
    LABEL, LISTED
}
