package com.android.vivino.jsonModels.WineAdventure;

/** How an adventure is offered to the user. */
public enum Type {
    PREVIEW, AVAILABLE, AUTO_ACTIVATE
}
