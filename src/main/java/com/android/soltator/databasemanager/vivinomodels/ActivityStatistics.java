/*
 * Maps one activity-statistics row, an id and a like count, as a greenDAO entity that can be bound
 * to a DaoSession.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table ACTIVITY_STATISTICS. */
public class ActivityStatistics implements java.io.Serializable {

    public Long id;
    /**
     * Boxed Integer, so an unknown count stays null instead of reading as zero.
     */
    public Integer likes_count;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ActivityStatisticsDao myDao;

    public ActivityStatistics() {
    }

    /**
     * Passing null clears both the session and the DAO, leaving the entity detached.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getActivityStatisticsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(Integer likes_count) {
        this.likes_count = likes_count;
    }

}
