package com.android.vivino.jsonModels.WineAdventure;

import java.util.Date;
import java.util.List;

/** A chapter of an adventure (its content in markdown); it unlocks when its dependencies are met. */
public class Chapter implements java.io.Serializable {
    public long id;
    public String content;
    public List<Challenge> challenges;
    public List<Dependency> dependencies;
    public boolean unlocked;
    public Date unlockDate;
}
