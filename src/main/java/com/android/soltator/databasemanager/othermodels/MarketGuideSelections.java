/*
 * Holds market guide filter choices; the taste list starts empty, while the price range pair and
 * the colour stay null until set.
 */
package com.android.soltator.databasemanager.othermodels;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class MarketGuideSelections {

    public List<TasteCharacteristic> selectedTasteCharacteristics = new ArrayList<>();//empty list

    public Pair<Integer,Integer> selectedPriceRange;

    public Color selectedColor;

    public MarketGuideSelections() {
    }
}
