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
    RED(R.string.config_wine_type_red, WineType.RED, BOLD, FRUITY, PERFUMED, SPICY, EARTHY),
    WHITE(R.string.config_wine_type_white, WineType.WHITE, CRISP, AROMATIC, FLORAL, FRUITY, MINERAL);

    public final int resourceId;
    public final WineType wineType;
    public final List<TasteCharacteristic> tasteCharacteristics;

    Color(int resourceId, WineType wineType, TasteCharacteristic... tasteCharacteristics) {
        this.resourceId = resourceId;
        this.wineType = wineType;
        this.tasteCharacteristics = Arrays.asList(tasteCharacteristics);
    }
}
