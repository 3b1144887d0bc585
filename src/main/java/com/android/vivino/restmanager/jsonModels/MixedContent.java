package com.android.vivino.restmanager.jsonModels;

import java.io.Serializable;

/** How many bottles of an item a mixed case holds. */
public class MixedContent implements Serializable {
    public MixedCaseItem item;
    public int quantity;
}
