package com.android.vivino.restmanager.vivinomodels;

import java.util.Currency;

/** The market an answer's prices are in. */
public class Market {
    public Currency currency;
}
