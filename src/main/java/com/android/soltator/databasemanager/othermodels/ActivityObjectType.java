package com.android.soltator.databasemanager.othermodels;

/** Kind of object a feed activity (or a feed row) shows; stored by name. */
public enum ActivityObjectType {
    user_vintage, story, header, onboarding, registerNow, topStories, grouped, suggestedUsers
}
