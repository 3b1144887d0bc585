/*
 * Maps one corrections row: text fields for the vintage year and the wine, winery and region
 * names, plus a wine type, as a greenDAO entity bound through __setDaoSession.
 */
package com.android.soltator.databasemanager.vivinomodels;

import com.android.soltator.databasemanager.othermodels.WineType;
import org.greenrobot.greendao.DaoException;

/** Entity of table CORRECTIONS. */
public class Corrections implements java.io.Serializable {

    public Long id;
    /**
     * The year is kept as text, so it compares and sorts lexically rather than numerically, and it
     * may be null.
     */
    public String vintage_year;
    public String wine_name;
    public String winery_name;
    public String region_name;
    /**
     * Despite the _id name, this holds a WineType object rather than a raw number.
     */
    public WineType wine_type_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient CorrectionsDao myDao;

    public Corrections() {
    }

    /**
     * myDao is derived from the session, so the two stay in step; passing null clears both.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCorrectionsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVintage_year() {
        return vintage_year;
    }

    public void setVintage_year(String vintage_year) {
        this.vintage_year = vintage_year;
    }

    public String getWine_name() {
        return wine_name;
    }

    public void setWine_name(String wine_name) {
        this.wine_name = wine_name;
    }

    public String getWinery_name() {
        return winery_name;
    }

    public void setWinery_name(String winery_name) {
        this.winery_name = winery_name;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public WineType getWine_type_id() {
        return wine_type_id;
    }

    public void setWine_type_id(WineType wine_type_id) {
        this.wine_type_id = wine_type_id;
    }

}
