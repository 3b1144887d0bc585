package com.android.vivino.jsonModels.WineAdventure;

/** A challenge that must be completed before a chapter unlocks. */
public class Dependency implements java.io.Serializable {
    public int challengeId;
}
