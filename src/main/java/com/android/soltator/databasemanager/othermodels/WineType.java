/*
 * Maps numeric wine type codes to enum constants. Gson reads and writes each constant as its
 * number in string form. A static map built once at class load lets get(int) find the constant for
 * a code, and it returns null for numbers not listed, such as 5.
 */
package com.android.soltator.databasemanager.othermodels;

import com.google.gson.annotations.SerializedName;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum WineType {

    @SerializedName("1")
    RED(1),
    @SerializedName("2")
    WHITE(2),
    @SerializedName("3")
    SPARKLING(3),
    @SerializedName("4")
    ROSE(4),
    @SerializedName("7")
    DESSERT(7),
    @SerializedName("24")
    FORTIFIED(24),
    @SerializedName("25")
    UNKNOWN(25);


    public final int number;

    private WineType(int number) {
        this.number = number;
    }

    public int number() {
        return number;
    }

    public static final Map<Integer, WineType> lookup = new HashMap<Integer, WineType>();

    static {
        for (WineType c : EnumSet.allOf(WineType.class))
            lookup.put(c.number(), c);
    }

    public static WineType get(int code) {
        return lookup.get(code);
    }
}
