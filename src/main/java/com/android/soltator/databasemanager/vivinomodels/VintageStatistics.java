/*
 * Maps a VINTAGE_STATISTICS row: a rating average and two counts plus a StatisticsStatus, all
 * plain fields with no lazy relations. Vintage.getLocal_statistics loads it by the vintage's id,
 * so its id equals the id of the vintage it belongs to.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table VINTAGE_STATISTICS. */
public class VintageStatistics implements java.io.Serializable {

    /**
     * Shares its value with Vintage.id; Vintage.setLocal_statistics copies this id into the
     * vintage.
     */
    public Long id;
    /**
     * All numeric fields are boxed and may be null, so unboxing them needs a null check.
     */
    public Float ratings_average;
    public Integer ratings_count;
    public Integer reviews_count;
    public StatisticsStatus status;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient VintageStatisticsDao myDao;

    public VintageStatistics() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVintageStatisticsDao() : null;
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

    public Integer getReviews_count() {
        return reviews_count;
    }

    public void setReviews_count(Integer reviews_count) {
        this.reviews_count = reviews_count;
    }

    public StatisticsStatus getStatus() {
        return status;
    }

    public void setStatus(StatisticsStatus status) {
        this.status = status;
    }

}
