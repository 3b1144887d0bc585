package com.android.vivino.jsonModels.WineAdventure;

import java.util.Date;
import java.util.List;

/** A challenge: an action on a wine meeting requirements, or a quiz. */
public class Challenge {
    public int id;
    public Action action;
    public boolean active;
    public List<Requirement> requirements;
    public Question[] questions;
    public int answersRequired;
    public Date completedDate;
}
