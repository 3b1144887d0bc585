/*
 * Maps one award row, with its name and year and the vintage and wine it belongs to, as a greenDAO
 * entity bound to a session through __setDaoSession.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table AWARD. */
public class Award implements java.io.Serializable {

    public Long id;
    /**
     * These fields are primitive long and int, so they can never hold null: an unset value reads
     * as 0, unlike the boxed id.
     */
    public long vintage_id;
    public long wine_id;
    public int year;
    public String name;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient AwardDao myDao;

    public Award() {
    }

    /**
     * myDao is derived from the session, so both change together; passing null clears both.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAwardDao() : null;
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

    public long getWine_id() {
        return wine_id;
    }

    public void setWine_id(long wine_id) {
        this.wine_id = wine_id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
