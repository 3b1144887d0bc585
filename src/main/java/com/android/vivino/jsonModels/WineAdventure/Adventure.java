package com.android.vivino.jsonModels.WineAdventure;

import java.util.Date;
import java.util.List;

/**
 * An adventure: chapters of challenges, colours and images. The counts, progress and dates below
 * the JSON fields are worked out on the device.
 */
public class Adventure implements java.io.Serializable {
    public long id;
    public Type type;
    public String adventureDetails;
    public List<String> colors;
    public String badgeImage;
    public String cardImage;
    public Image image;
    public List<Chapter> chapters;
    public int challengesCount;
    public Long totalVotes;
    public int allChallengesCount;
    public int completedChallengesCount;
    public int completedProgress;
    public boolean started;
    public boolean completed;
    public Date startedAt;
}
