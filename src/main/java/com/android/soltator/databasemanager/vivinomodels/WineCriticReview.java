/*
 * Holds one critic's score for one vintage as a greenDAO entity with public fields and plain
 * accessors; the session and DAO set by __setDaoSession are transient, so they are dropped on
 * serialization and must be set again.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table WINE_CRITIC_REVIEW. */
public class WineCriticReview implements java.io.Serializable {

    public Long id;
    /**
     * A primitive long, unlike the boxed id and score, so a review always has a vintage key, and
     * an unset one reads as 0 rather than null.
     */
    public long vintage_id;
    public String critic_name;
    public Integer score;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineCriticReviewDao myDao;

    public WineCriticReview() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO as well.
        myDao = daoSession != null ? daoSession.getWineCriticReviewDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getVintage_id() {
        return vintage_id;
    }

    public void setVintage_id(long vintage_id) {
        this.vintage_id = vintage_id;
    }

    public String getCritic_name() {
        return critic_name;
    }

    public void setCritic_name(String critic_name) {
        this.critic_name = critic_name;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

}
