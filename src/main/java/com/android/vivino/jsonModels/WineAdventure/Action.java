package com.android.vivino.jsonModels.WineAdventure;

/** What the user does to a wine to complete a challenge. */
public enum Action {
    RATE, SCAN, QUIZ
}
