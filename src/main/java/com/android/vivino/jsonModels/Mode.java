package com.android.vivino.jsonModels;

/** How a scanned label is kept: read only (LABEL), or listed among the user's wines (LISTED). */
public enum Mode {
    LABEL, LISTED
}
