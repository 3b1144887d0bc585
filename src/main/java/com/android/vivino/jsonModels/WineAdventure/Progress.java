package com.android.vivino.jsonModels.WineAdventure;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A user's progress in an adventure, also the body that updates it. */
public class Progress implements java.io.Serializable {
    public ProgressStatus status;
    public Set<Integer> completed_challenge_ids;

    /** Progress that moves the adventure to a status. */
    public Progress(ProgressStatus status) {
        this.status = status;
    }

    /** Progress that completes one challenge. */
    public Progress(int completedChallengeId) {
        completed_challenge_ids = new HashSet<>(Collections.singleton(completedChallengeId));
    }
}
