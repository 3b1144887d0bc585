/*
 * Records how much of one grape goes into one vintage: a link row of grape id, vintage id and
 * percentage, built empty or through the four-argument constructor.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table GRAPE_TO_VINTAGE. */
public class GrapeToVintage implements java.io.Serializable {

    public Long id;
    public Long grapeId;
    public Long vintageId;
    /**
     * Boxed, so a grape's share can be unknown (null) rather than 0.
     */
    public Integer percentage;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient GrapeToVintageDao myDao;

    public GrapeToVintage() {
    }

    /**
     * myDao is derived from the session; passing null clears both.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGrapeToVintageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGrapeId() {
        return grapeId;
    }

    public void setGrapeId(Long grapeId) {
        this.grapeId = grapeId;
    }

    public Long getVintageId() {
        return vintageId;
    }

    public void setVintageId(Long vintageId) {
        this.vintageId = vintageId;
    }

    public Integer getPercentage() {
        return percentage;
    }

    public void setPercentage(Integer percentage) {
        this.percentage = percentage;
    }

    /**
     * Sets all four columns in one call and leaves the session and DAO unset until
     * __setDaoSession.
     */
    public GrapeToVintage(Long id, Long grapeId, Long vintageId, Integer percentage) {
        this.id = id;
        this.grapeId = grapeId;
        this.vintageId = vintageId;
        this.percentage = percentage;
    }
}
