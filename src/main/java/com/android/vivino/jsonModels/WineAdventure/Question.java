package com.android.vivino.jsonModels.WineAdventure;

/** A quiz question with its options. */
public class Question {
    public String text;
    public Option[] options;
}
