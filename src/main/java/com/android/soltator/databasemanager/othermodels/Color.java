/*
 * Lists the colours the guide offers. Each colour ties its singular and plural strings to a
 * WineType and to an ordered list of five taste characteristics, taken from the static imports of
 * TasteCharacteristic.
 */
package com.android.soltator.databasemanager.othermodels;

import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.AROMATIC;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.BOLD;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.CRISP;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.EARTHY;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.FLORAL;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.FRUITY;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.MINERAL;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.PERFUMED;
import static com.android.soltator.databasemanager.othermodels.TasteCharacteristic.SPICY;

import com.soltator.android.R;

import java.util.Arrays;
import java.util.List;

/** A wine colour of the market guide: its label, wine type and the tastes offered for it. */
public enum Color {
    /**
     * FRUITY is offered for both colours.
     */
    RED(R.string.config_wine_type_red, R.string.guide_reds, WineType.RED, BOLD, FRUITY, PERFUMED, SPICY, EARTHY),
    WHITE(R.string.config_wine_type_white, R.string.guide_whites, WineType.WHITE, CRISP, AROMATIC, FLORAL, FRUITY, MINERAL);

    /**
     * The colour's label in the singular.
     */
    public final int resourceId;
    /** The colour's wines, as a plural ("reds"). */
    public final int resourceIdPlural;
    public final WineType wineType;
    public final List<TasteCharacteristic> tasteCharacteristics;

    Color(int resourceId, int resourceIdPlural, WineType wineType, TasteCharacteristic... tasteCharacteristics) {
        this.resourceId = resourceId;
        this.resourceIdPlural = resourceIdPlural;
        this.wineType = wineType;
        // Arrays.asList keeps the declared order and gives a fixed-size list, so adding or
        // removing throws UnsupportedOperationException.
        this.tasteCharacteristics = Arrays.asList(tasteCharacteristics);
    }
}
