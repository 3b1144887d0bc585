package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserRelationship;
import com.android.soltator.databasemanager.vivinomodels.UserStatistics;
import com.android.vivino.restmanager.jsonModels.LastActivity;

/**
 * A user as the backend sends it: the user plus the relationship to the signed-in user, the
 * statistics, the last activity and the avatar.
 */
public class UserBackend extends User {
    public UserRelationship relationship;
    public UserStatistics statistics;
    public LastActivity last_activity;
    public WineImageBackend image;
}
