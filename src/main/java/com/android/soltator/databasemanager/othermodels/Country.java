package com.android.soltator.databasemanager.othermodels;

import androidx.core.util.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A country the market guide runs in (the name is the upper-case country code): the price ranges
 * it offers in the local currency (a lower bound of 0 means "below" the upper one), how many wines
 * and merchants its market holds, and for the US the states the market serves (lower-case codes, as the state lists and prefs hold them).
 */
public enum Country {
    US(Arrays.asList("ak", "az", "ca", "co", "ct", "dc", "fl", "ga", "hi", "ia", "id", "il", "in", "ks", "la", "ma", "md",
            "me", "mn", "mo", "nc", "nd", "ne", "nh", "nj", "nm", "nv", "ny", "oh", "or", "sc", "tn", "tx", "va", "vt", "wa", "wi", "wv", "wy"),
            ranges(0, 15, 15, 30, 30, 60), 30000, 500),
    DE(Collections.emptyList(), ranges(0, 10, 10, 20, 20, 50), 20000, 300),
    NL(Collections.emptyList(), ranges(0, 10, 10, 20, 20, 50), 8000, 100),
    FR(Collections.emptyList(), ranges(0, 10, 10, 20, 20, 50), 15000, 200),
    GB(Collections.emptyList(), ranges(0, 10, 10, 20, 20, 40), 12000, 150);

    public final Collection<String> states;
    public final List<Pair<Integer, Integer>> priceRange;
    public final int numberOfWines;
    public final int numberOfMerchants;

    Country(Collection<String> states, List<Pair<Integer, Integer>> priceRange, int numberOfWines, int numberOfMerchants) {
        this.states = states;
        this.priceRange = priceRange;
        this.numberOfWines = numberOfWines;
        this.numberOfMerchants = numberOfMerchants;
    }

    private static List<Pair<Integer, Integer>> ranges(int... bounds) {
        Pair<Integer, Integer>[] pairs = new Pair[bounds.length / 2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new Pair<>(bounds[2 * i], bounds[2 * i + 1]);
        }
        return Arrays.asList(pairs);
    }
}
