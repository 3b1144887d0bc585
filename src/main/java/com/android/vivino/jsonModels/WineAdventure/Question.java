package com.android.vivino.jsonModels.WineAdventure;

/** A quiz question with its options. */
public class Question implements java.io.Serializable {
    public String text;
    public Option[] options;
}
