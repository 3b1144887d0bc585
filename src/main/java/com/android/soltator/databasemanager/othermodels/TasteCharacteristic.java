/*
 * Enumerates the tastes that can be picked, each bound to the Android string resource holding its
 * label.
 */
package com.android.soltator.databasemanager.othermodels;

import com.soltator.android.R;

/** A taste the market guide offers to pick, with its label. */
public enum TasteCharacteristic {
    AROMATIC(R.string.taste_aromatic),
    BOLD(R.string.taste_bold),
    CRISP(R.string.taste_crisp),
    EARTHY(R.string.taste_earthy),
    FLORAL(R.string.taste_floral),
    FRUITY(R.string.taste_fruity),
    MINERAL(R.string.taste_mineral),
    PERFUMED(R.string.taste_perfumed),
    SPICY(R.string.taste_spicy);

    /**
     * This is an R.string id, not text; resolve it through Resources.getString to get the label in
     * the current locale.
     */
    public final int resourceId;

    TasteCharacteristic(int resourceId) {
        this.resourceId = resourceId;
    }
}
