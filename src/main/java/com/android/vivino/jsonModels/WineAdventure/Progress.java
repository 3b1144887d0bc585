package com.android.vivino.jsonModels.WineAdventure;

import java.util.Set;

/** A user's progress in an adventure, also the body that updates it. */
public class Progress {
    public ProgressStatus status;
    public Set<Integer> completed_challenge_ids;
}
