package com.android.vivino.jsonModels.WineAdventure;

import java.util.List;

/** A user's adventures as the backend lists them. */
public class UserAdventures {
    public List<UserAdventure> adventures;
}
