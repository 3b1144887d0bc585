/*
 * Keeps a wine's rating summary as an entity: an average and a count in nullable fields with plain
 * accessors, and a transient session and DAO set by __setDaoSession.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table WINE_STATISTICS. */
public class WineStatistics implements java.io.Serializable {

    public Long id;
    /**
     * Both figures are boxed, so a row without ratings reads null, not 0; the average is stored as
     * given and is not computed from ratings_count here.
     */
    public Float ratings_average;
    public Integer ratings_count;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineStatisticsDao myDao;

    public WineStatistics() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWineStatisticsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Float getRatings_average() {
        return ratings_average;
    }

    public void setRatings_average(Float ratings_average) {
        this.ratings_average = ratings_average;
    }

    public Integer getRatings_count() {
        return ratings_count;
    }

    public void setRatings_count(Integer ratings_count) {
        this.ratings_count = ratings_count;
    }

}
