package com.android.vivino.jsonModels.WineAdventure;

import java.util.Date;

/** A challenge: an action on a wine meeting requirements, or a quiz. */
public class Challenge implements java.io.Serializable {
    public int id;
    public Action action;
    public boolean active;
    public Requirement[] requirements;
    public Question[] questions;
    public int answersRequired;
    public Date completedDate;
}
