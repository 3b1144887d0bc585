package com.android.vivino.jsonModels;

/** A social network whose friends the backend can look up. */
public enum SocialNetwork {
    facebook
}
