/*
 * Serializable LIGHT_WINERY record of an id and three free-text strings: name, region and country,
 * each of which may be null. It has no relations, so the session stored by __setDaoSession serves
 * only to reach its own DAO.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table LIGHT_WINERY. */
public class LightWinery implements java.io.Serializable {

    /**
     * Boxed Long, so the id can be null until one is assigned.
     */
    public Long id;
    public String name;
    public String region;
    public String country;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient LightWineryDao myDao;

    public LightWinery() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity by clearing myDao as well.
        myDao = daoSession != null ? daoSession.getLightWineryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

}
