package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.Ranking;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;

/** A user's standing in a wine style as the backend sends it, with the user's rankings. */
public class UserWineStyleBackend extends UserWineStyle {

    /** The user's rank in the style among the country's users and among friends. */
    public static class Rankings {
        public Ranking country;
        public Ranking friends;
    }

    public Rankings rankings;
}
