package com.android.vivino.jsonModels.WineAdventure;

import java.util.List;

/** A condition on the wine of a challenge: an attribute and its accepted values. */
public class Requirement implements java.io.Serializable {
    public Attribute attribute;
    public List<Integer> integerValues;
    public List<String> stringValues;
}
