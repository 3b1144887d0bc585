/*
 * Maps a VINTAGE_RANKING row holding an id and four RankingItem values stored directly as fields.
 * None of them is loaded through the session, so the getters return whatever was set or read from
 * the row.
 */
package com.android.soltator.databasemanager.vivinomodels;

import com.android.soltator.databasemanager.othermodels.RankingItem;
import org.greenrobot.greendao.DaoException;

/** Entity of table VINTAGE_RANKING. */
public class VintageRanking implements java.io.Serializable {

    public Long id;
    /**
     * global, country, region and winery are plain values, so reading them never throws
     * DaoException even when detached.
     */
    public RankingItem global;
    public RankingItem country;
    public RankingItem region;
    public RankingItem winery;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient VintageRankingDao myDao;

    public VintageRanking() {
    }

    /**
     * The session is stored, but no relation in this class reads it; passing null clears both
     * fields.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVintageRankingDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public RankingItem getGlobal() {
        return global;
    }

    public void setGlobal(RankingItem global) {
        this.global = global;
    }

    public RankingItem getCountry() {
        return country;
    }

    public void setCountry(RankingItem country) {
        this.country = country;
    }

    public RankingItem getRegion() {
        return region;
    }

    public void setRegion(RankingItem region) {
        this.region = region;
    }

    public RankingItem getWinery() {
        return winery;
    }

    public void setWinery(RankingItem winery) {
        this.winery = winery;
    }

}
