package com.android.vivino.restmanager.vivinomodels;

/** A merchant's ice pack offer. */
public class IcePacksBackend {

    /** Whether ice packs are offered, and at what cost. */
    public enum Support {
        NONE, FREE, PAID
    }
}
