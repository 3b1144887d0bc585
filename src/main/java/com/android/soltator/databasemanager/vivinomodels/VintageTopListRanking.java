/*
 * Maps a VINTAGE_TOP_LIST_RANKING row that pairs a topListId with a vintageId under its own id.
 * Both are plain Long columns with no lazy getter, so resolving them to objects is left to
 * callers.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table VINTAGE_TOP_LIST_RANKING. */
public class VintageTopListRanking implements java.io.Serializable {

    public Long id;
    /**
     * Boxed Long, so a row read with an empty column yields null rather than zero.
     */
    public Long topListId;
    public Long vintageId;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient VintageTopListRankingDao myDao;

    public VintageTopListRanking() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVintageTopListRankingDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTopListId() {
        return topListId;
    }

    public void setTopListId(Long topListId) {
        this.topListId = topListId;
    }

    public Long getVintageId() {
        return vintageId;
    }

    public void setVintageId(Long vintageId) {
        this.vintageId = vintageId;
    }

}
