package com.android.vivino.jsonModels.WineAdventure;

import java.util.Date;

/** One adventure of a user with the user's progress in it. */
public class UserAdventure implements java.io.Serializable {
    public Adventure adventure;
    public Progress progress;
    public Date startedAt;
    public Date updatedAt;
}
