package com.android.vivino.jsonModels;

import java.util.List;

/** The market's super cards for the user. */
public class SuperCardResponse {
    public List<Card> cards;
}
