package com.soltator.android.models;

/** A market band as the backend describes it. */
public class Band {

    /** The kinds of market band. */
    public enum Type {
        unknown, computational, editorial_marketing, guide, offers, price_agent, MIXED_CASES
    }
}
