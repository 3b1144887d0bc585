package com.android.vivino.jsonModels.WineAdventure;

/** An answer of a quiz question. */
public class Option implements java.io.Serializable {
    public String text;
    public boolean correct;
}
