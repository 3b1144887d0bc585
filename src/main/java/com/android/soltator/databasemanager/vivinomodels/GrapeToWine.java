/*
 * Links a grape to a wine by their ids, one pair per row, as a greenDAO entity bound through
 * __setDaoSession.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table GRAPE_TO_WINE. */
public class GrapeToWine implements java.io.Serializable {

    public Long id;
    /**
     * Boxed ids, so either side may be null; nothing here loads the Grape or wine objects.
     */
    public Long grape_id;
    public Long wine_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient GrapeToWineDao myDao;

    public GrapeToWine() {
    }

    /**
     * myDao is derived from the session; passing null clears both.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGrapeToWineDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGrape_id() {
        return grape_id;
    }

    public void setGrape_id(Long grape_id) {
        this.grape_id = grape_id;
    }

    public Long getWine_id() {
        return wine_id;
    }

    public void setWine_id(Long wine_id) {
        this.wine_id = wine_id;
    }

}
