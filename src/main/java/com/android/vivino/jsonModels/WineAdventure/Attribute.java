package com.android.vivino.jsonModels.WineAdventure;

/** The wine attribute a challenge requirement tests; the code switches on the ordinal. */
public enum Attribute {
    WINE_STYLE, WINE_TYPE, COUNTRY, GRAPE, REGION
}
