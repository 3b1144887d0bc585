package com.android.vivino.jsonModels;

/** A friend's story shown at the top of the feed: the activity it was made from. */
public class TopStory {
    public ActivityItem activity;
}
