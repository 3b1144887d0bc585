/*
 * Serializable MEDIAN record with an id and a nullable Float amount. PriceAvailability resolves it
 * through the MedianDao by id, and __setDaoSession binds the session and that DAO.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table MEDIAN. */
public class Median implements java.io.Serializable {

    public Long id;
    public Float amount;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient MedianDao myDao;

    public Median() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null too.
        myDao = daoSession != null ? daoSession.getMedianDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

}
