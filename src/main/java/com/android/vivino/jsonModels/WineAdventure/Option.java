package com.android.vivino.jsonModels.WineAdventure;

/** An answer of a quiz question. */
public class Option {
    public String text;
    public boolean correct;
}
