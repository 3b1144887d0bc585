package com.soltator.android.models;

/** The kinds of super card in the market. */
public enum CardType {
    BEST_FROM_YOUR_WISH_LIST, WORTH_TASTING_AGAIN, BEST_SOLTATOR_DEAL, NUMBER_ONE_WINE, ML_RECOMMENDATION, FAVOURITE_REGIONAL_STYLE
}
